/*
 * Shows a read-only profile of one relation person that the launching intent passes as a
 * serialized VoPatientfamily under "patientfamily". onCreate binds each text view to the
 * improve_msg layout and fills it once from that object, so nothing here changes after the screen
 * opens.
 */
package com.dd.dds.android.doctor.activity.family;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.dto.VoPatientfamily;
import com.dd.dds.android.doctor.utils.DateUtil;

/*
查看关系人资料页面
*/
public class FamilyMemberNextActiy extends BaseActivity {
    private TextView tv_relations;  //关系
    private TextView tv_birth;      //生日
    private TextView tv_sex;        //性别
    private TextView tv_idcard;     //身份证
    private TextView tv_email;      //邮箱
    private TextView tv_name;       //姓名
    private VoPatientfamily patientfamily;
    private ImageView im_avatar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.improve_msg);
        setHeaderTitle("查看资料");
        tv_relations=(TextView) findViewById(R.id.tv_relations);
        tv_birth=(TextView) findViewById(R.id.tv_birth);
        tv_sex=(TextView) findViewById(R.id.tv_sexs);
        tv_idcard=(TextView) findViewById(R.id.tv_idcard);
        tv_email=(TextView) findViewById(R.id.tv_email);
        tv_name=(TextView) findViewById(R.id.tv_names);
        im_avatar=(ImageView) findViewById(R.id.im_avatar);
        //获取关系人信息
        patientfamily=(VoPatientfamily) getIntent().getSerializableExtra("patientfamily");
        // The "patientfamily" extra must be present; if it is missing, the object is null and this
        // first getter throws.
        tv_relations.setText(patientfamily.getRelationname());
        // A null birthday shows an empty string instead of formatting a timestamp.
        tv_birth.setText(patientfamily.getBirthday() == null ? "" : DateUtil.formatTimeOfDossier(patientfamily.getBirthday().getTime()));
        // Gender must not be null here. A value of 1 shows male, and any other value shows female.
        tv_sex.setText(patientfamily.getGender().shortValue() == 1 ? "男" : "女");
        tv_idcard.setText(patientfamily.getOid());
        tv_email.setText(patientfamily.getEmail());
        tv_name.setText(patientfamily.getName());
        // The mobile number is not displayed. It is kept on the avatar view as its tag.
        im_avatar.setTag(patientfamily.getMobile());//暂存自己想要的东西
    }
}
