/*
 * The account settings screen offers two rows. Resetting the password opens ReEditPsActivity with
 * the accountSet flag. Changing the bound mobile number opens FindPsActivity with the bindphone
 * flag and the tenantcode from the private user_info preferences.
 */
package com.dd.dds.android.doctor.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.FindPsActivity;
import com.dd.dds.android.doctor.activity.ReEditPsActivity;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.view.ViewFinder;

public class AccountSetActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_reset_psw, rl_reset_mob;
    private String tenantcode;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_set);
        preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Read once at creation, so a later change to the stored value is not seen until the
        // activity is recreated. A missing key yields "" and is forwarded as is.
        tenantcode = preferences.getString("tenantcode", "");
        getPageName("AccountSetActivity");
        hideRightBtn();
        setHeaderTitle("账号设置");
        initViews();
    }

    private void initViews() {
        ViewFinder finder = new ViewFinder(this);
        rl_reset_psw = (RelativeLayout) finder.find(R.id.rl_reset_psw);
        rl_reset_psw.setOnClickListener(this);
        rl_reset_mob = (RelativeLayout) finder.find(R.id.rl_reset_mob);
        rl_reset_mob.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reset_psw:
                Intent reset_psw = new Intent(this, ReEditPsActivity.class).putExtra("accountSet", 1);
                startActivity(reset_psw);
                break;
            case R.id.rl_reset_mob:
                // FindPsActivity receives bindphone=1 and the tenant code together. Both extras
                // are set before startActivity because the Intent is read only when the target
                // starts.
                Intent reset_mob = new Intent(this, FindPsActivity.class).putExtra("bindphone", 1);
                reset_mob.putExtra("tenantcode", tenantcode);
                startActivity(reset_mob);
                break;
        }
    }
}
