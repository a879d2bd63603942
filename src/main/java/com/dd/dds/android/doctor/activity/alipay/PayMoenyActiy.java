/*
 * Shows a payment screen for one service and pays for it from the user's account balance, or sends
 * the user to recharge first. Doctor, service, price and routing values come from the launching
 * intent. Worker threads load the balance, optionally load the doctor's goods shelf, and create
 * the order; each posts its result to the handler as message 0, 1 or 4. The handler updates views
 * on the main thread and then always calls handleErrorMsg and dismissDialog. updatePayButton
 * reruns whenever the balance or the price arrives. A recharge result code 12 reloads the balance,
 * and an order result is either returned to the caller or opens a chat with the doctor.
 */
package com.dd.dds.android.doctor.activity.alipay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.AppManager;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.activity.base.BaseActivity;
import com.dd.dds.android.doctor.activity.chat.ChatCloudActivity;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.commons.UIHelper;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.VoAccountDetail;
import com.dd.dds.android.doctor.dto.VoShelf;
import com.dd.dds.android.doctor.view.ViewFinder;

import java.util.List;

public class PayMoenyActiy extends BaseActivity {


    /**
     * Only the value 1 makes an order result open a chat; any other value, including the default
     * -1, returns the result to the caller.
     */
    private int fromdoctorstation;
    /**
     * A value of 1 here, or jumptype 3, is the only case in which onCreate fetches the goods
     * shelf.
     */
    private int fromMyCustomReceiver;
    private long doctorId;
    private String doctorname;
    /**
     * Starts as the intent extra (default -1) and is replaced by the shelf entry whose goods id is
     * 1000; it is then sent to createOrder and to the chat screen.
     */
    private long goodsid;
    private String servicename = "";
    /**
     * When empty, the order handler fetches a conversation by the doctor's user id; otherwise it
     * joins this existing room.
     */
    private String roomid;
    private int normalremain;
    private String toAvatar;//对方的avatar
    /**
     * onCreate overwrites this with the intent extra, which may be absent.
     */
    private String commonPrice = "";//商品价格
    private int jumptype;
    /**
     * Stays empty until message 0 arrives, so a tap on the pay button does nothing before the
     * balance has loaded.
     */
    private String totalMoeny = "";

    private TextView tv_doctorname;
    private TextView tv_servicename;
    private TextView tv_price;
    private TextView tv_accountmoney;
    private TextView tv_txmoney;
    private TextView tv_realprice;
    private TextView tv_buyer;//买家
    private TextView tv_obj;//对象

    private Button btn_paymoney;
    /**
     * The button label from the layout, kept so updatePayButton can restore it once the balance
     * covers the price.
     */
    private CharSequence payLabel;
    /**
     * The layout's starting visibility of tv_txmoney, restored by updatePayButton in the same way
     * as payLabel.
     */
    private int txVisibility;

    /**
     * Read from preferences with a default of 0 and used to build the "p1_" client id when joining
     * an existing room.
     */
    private Long userid;
    /**
     * Receives results posted from the worker threads so that views are only touched on the thread
     * that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    VoAccountDetail accountDetail = (VoAccountDetail) msg
                            .obj;
                    // A null detail leaves the balance empty, so the pay button stays inactive.
                    if (accountDetail != null) {
                        totalMoeny = "" + accountDetail.getTotal();
                        tv_obj.setText(accountDetail.getPatientname());
                        tv_buyer.setText(accountDetail.getPayusername() == null ? "" : accountDetail.getPayusername());
                        tv_accountmoney.setText(totalMoeny);
                        // Compares against commonPrice as it is at this moment; a price that
                        // arrives later through message 1 redoes this check. For example,
                        // with a total of 20.0 and a price of 30, the button reads "立刻充值" and
                        // tv_txmoney is shown. Both strings must parse as doubles.
                        updatePayButton();
                    }
                    break;
                case 1:
                    List<VoShelf> voshelfs = (List<VoShelf>) msg
                            .obj;
                    // Only the entry with goods id 1000 is used; if several match, the last one
                    // wins. If none match, the intent price stays, but the button is still
                    // re-evaluated.
                    if (voshelfs.size() > 0) {
                        for (VoShelf voshelf : voshelfs) {
                            if (voshelf.getGoodsid() == 1000) {
                                commonPrice = "" + voshelf.getPrice();
                                tv_realprice.setText(commonPrice);
                                goodsid = voshelf.getGoodsid();
                            }
                        }
                        updatePayButton();
                    }
                    break;
                case 4:
                    final DtoResult dtoResult = (DtoResult) msg
                            .obj;
                    if (dtoResult != null) {
                        // The caller gets result code 12 with the order result under "dtoresult"
                        // and this screen closes.
                        if (fromdoctorstation != 1) {
                            Intent intent = new Intent();
                            intent.putExtra("dtoresult", dtoResult);
                            setResult(12, intent);
                            finish();
                        } else {
                            // Code "010032" is the only one that leads to the chat screen; both
                            // branches below pass the same extras, differing only in how the
                            // conversation is obtained.
                            if (dtoResult.getCode().equals("010032")) {
                                //AVIM:跳转聊天界面
                                final ChatManager chatManager = ChatManager.getInstance();
                                if (StringUtils.isEmpty(roomid)) {
                                    //判断聊天室是否为空
                                    chatManager.fetchConversationWithUserId("d3_" + doctorId, new AVIMConversationCreatedCallback() {
                                        @Override
                                        public void done(final AVIMConversation conversation, AVException e) {
                                            if (e != null) {
                                                UIHelper.ToastMessage(PayMoenyActiy.this, e.getMessage());
                                            } else {
                                                chatManager.registerConversation(conversation);
                                                Intent intent = new Intent(PayMoenyActiy.this, ChatCloudActivity.class);
                                                intent.putExtra("convid", conversation.getConversationId());
                                                intent.putExtra("toUserId", "d3_" + doctorId);
                                                intent.putExtra("jumptype", 1);
                                                intent.putExtra("toAvatar", toAvatar);
                                                intent.putExtra("commonid", goodsid);
                                                intent.putExtra("roomids", roomid);
                                                intent.putExtra("doctorId", doctorId);
                                                intent.putExtra("doctorName", doctorname);
                                                intent.putExtra("normalremain", normalremain);
                                                intent.putExtra("commonPrice", commonPrice);
                                                startActivityForResult(intent, 11);
                                            }
                                        }
                                    });
                                } else {//如果不为空加入聊天室
                                    // Joins the existing room as the "p1_" client for the stored
                                    // user id and opens the chat only after the join succeeds.
                                    AVIMClient avimClient = AVIMClient.getInstance("p1_" + String.valueOf(userid));
                                    final AVIMConversation conv = avimClient.getConversation(roomid);
                                    conv.join(new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e != null) {
                                                UIHelper.ToastMessage(PayMoenyActiy.this, e.getMessage());
                                            } else {
                                                chatManager.registerConversation(conv);
                                                Intent intent = new Intent(PayMoenyActiy.this, ChatCloudActivity.class);
                                                intent.putExtra("convid", conv.getConversationId());
                                                intent.putExtra("toUserId", "d3_" + doctorId);
                                                intent.putExtra("jumptype", 1);
                                                intent.putExtra("toAvatar", toAvatar);
                                                intent.putExtra("commonid", goodsid);
                                                intent.putExtra("roomids", roomid);
                                                intent.putExtra("doctorId", doctorId);
                                                intent.putExtra("doctorName", doctorname);
                                                intent.putExtra("normalremain", normalremain);
                                                intent.putExtra("commonPrice", commonPrice);
                                                startActivityForResult(intent, 11);
                                            }
                                        }

                                    });
                                }
                                // Runs right after the asynchronous request starts, so the screen
                                // closes before either callback fires.
                                finish();
                            } else if (dtoResult.getCode().equals("020041") || dtoResult.getCode().equals("020044")) {
                                UIHelper.ToastMessage(PayMoenyActiy.this, dtoResult.getResult().toString());
                            } else {
                                UIHelper.ToastMessage(PayMoenyActiy.this, "发起咨询失败");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs after every branch, including successful ones and unknown message codes.
            handleErrorMsg(msg);
            dismissDialog();
        }
    };
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_money);
        AppManager.getAppManager().addActivity(this);
        setHeaderTitle("付款");
        hideRightBtn();
        getPageName("PayMoenyActiy");
        initDialog();
        // The user id saved in the "user_info" preferences identifies the paying user for the chat
        // client.
        preferences = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        userid = preferences.getLong("userid", 0l);
        roomid = getIntent().getStringExtra("roomids");
        fromMyCustomReceiver = getIntent().getIntExtra("fromMyCustomReceiver", -1);
        fromdoctorstation = getIntent().getIntExtra("fromdoctorstation", -1);
        servicename = getIntent().getStringExtra("servicename");
        doctorname = getIntent().getStringExtra("doctorName");
        normalremain = getIntent().getIntExtra("normalremain", -1);
        toAvatar = getIntent().getStringExtra("toAvatar");
        commonPrice = getIntent().getStringExtra("commonPrice");
        goodsid = getIntent().getLongExtra("goodsid", -1l);
        doctorId = getIntent().getLongExtra("doctorId", -1l);
        // jumptype 3 is one of the two values that trigger the shelf fetch below.
        jumptype = getIntent().getIntExtra("jumptype", -1);

        ViewFinder finder = new ViewFinder(this);
        tv_doctorname = (TextView) finder.find(R.id.tv_doctorname);
        tv_servicename = (TextView) finder.find(R.id.tv_servicename);
        tv_price = (TextView) finder.find(R.id.tv_price);
        tv_accountmoney = (TextView) finder.find(R.id.tv_accountmoney);
        tv_txmoney = (TextView) finder.find(R.id.tv_txmoney);
        tv_realprice = (TextView) finder.find(R.id.tv_realprice);
        tv_buyer = (TextView) finder.find(R.id.tv_buy);
        tv_obj = (TextView) finder.find(R.id.tv_obj);

        if (!StringUtils.isEmpty(doctorname)) {
            tv_doctorname.setText(doctorname);
        }

        if (!StringUtils.isEmpty(commonPrice)) {
            tv_realprice.setText(commonPrice);
        }

        btn_paymoney = (Button) finder.find(R.id.btn_paymoney);
        // Captured before any update so that updatePayButton can put the button back to exactly
        // what the layout defined.
        payLabel = btn_paymoney.getText();
        txVisibility = tv_txmoney.getVisibility();

        if (!StringUtils.isEmpty(servicename)) {
            tv_servicename.setText(servicename);
        }

        // For example, a balance of "50.0" and a price of "30" create the order, while a balance
        // of "20.0" opens RechargeActiy with request 11. Both strings must parse as doubles.
        btn_paymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(totalMoeny) && !StringUtils.isEmpty(commonPrice)) {
                    if (Double.valueOf(totalMoeny).compareTo(Double.valueOf(commonPrice)) < 0) {
                        Intent ratintent = new Intent(PayMoenyActiy.this, RechargeActiy.class);
                        startActivityForResult(ratintent, 11);
                    } else {
                        createOrder();
                    }
                }
            }
        });

        // The balance is always loaded; the shelf only when the condition below holds. Each load
        // shows the dialog, and the handler dismisses it when the result arrives.
        retrieveRByUserid();

		if (fromMyCustomReceiver == 1 || jumptype == 3) {
            getSurplus();
        }

    }

    /**
     * Switches the button to the recharge label and shows tv_txmoney only when both values are
     * present and the balance is strictly below the price. An equal balance keeps the original
     * label.
     */
    private void updatePayButton() {
        if (!StringUtils.isEmpty(totalMoeny) && !StringUtils.isEmpty(commonPrice)
                && Double.valueOf(totalMoeny).compareTo(Double.valueOf(commonPrice)) < 0) {
            btn_paymoney.setText("立刻充值");
            tv_txmoney.setVisibility(View.VISIBLE);
        } else {
            btn_paymoney.setText(payLabel);
            tv_txmoney.setVisibility(txVisibility);
        }
    }

    /**
     * Fetches the account detail off the main thread and posts it as message 0; a failure goes
     * through sendErrorMsg to the same handler.
     */
    private void retrieveRByUserid() {
        showDialog();
        new Thread() {
            public void run() {
                AppContext ac = (AppContext) getApplication();
                try {
                    VoAccountDetail dr = ac.retrieveRByUserid();
                    Message msg = handler.obtainMessage(0);
                    msg.obj = dr;
                    msg.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handler, e);
                }
            }
        }.start();
    }

    /**
     * Loads the goods listed for doctorId and posts the list as message 1, which may replace the
     * price and goods id.
     */
    private void getSurplus() {
        showDialog();
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    List<VoShelf> dResult = ac.getSurplus(doctorId);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = dResult;
                    msg.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handler, e);
                }
            }
        }.start();
    }


    /**
     * 创建订单<br>
     * 1.不是从医生工作站进来的，把结果返回给上一个页面
     * 2.否则判断返回值，如果合法跳转到聊天页面
     */
    private void createOrder() {
        // Uses the current goodsid and doctorId, so a shelf result that arrives first changes
        // which goods are ordered; the result comes back as message 4.
        showDialog();
        new Thread() {
            public void run() {
                AppContext ac = getAppContext();
                try {
                    DtoResult dResult = ac.createOrder(goodsid, doctorId);
                    Message msg = handler.obtainMessage(4);
                    msg.obj = dResult;
                    msg.sendToTarget();
                } catch (AppException e) {
                    sendErrorMsg(handler, e);
                }
            }
        }.start();
    }

    /**
     * Result code 12 from any request reloads the balance, which in turn re-evaluates the pay
     * button after a recharge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 12) {
            retrieveRByUserid();
        }
    }
}
