/*
 * Resets a forgotten password using a phone verification code. Tapping the code button checks the
 * phone number, starts a 60-second TimeCount that relabels the button each second, and requests a
 * code with Api.getVCode while the button is disabled. Tapping commit validates phone, code and
 * new password in that order, toasting the first problem. It then calls Api.findPassword and
 * closes the screen on success. The button's clickable state is shared between the request
 * callbacks and the countdown.
 */
package cn.obtenex.mc.activity;

import android.os.CountDownTimer;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.ViewInjects;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

/**
 * 描述：忘记密码界面
 */
public class FindPwdActivity extends BaseActivity {

    @ViewInject(id = R.id.etPhone)
    EditText mMobileEdt;
    @ViewInject(id = R.id.etCodeSure)
    EditText mCodeSureEdt;
    @ViewInject(id = R.id.btnGetCode)
    Button mGetCodeBtn;
    @ViewInject(id = R.id.btnCommit)
    Button mCommitBtn;
    @ViewInject(id = R.id.etSetPwd)
    EditText mSetPwdEdt;

    /**
     * Created once in initView; getvCode restarts it on each accepted code request.
     */
    private TimeCount time;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_pwd, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initView() {
        // 60000 ms in total with 1000 ms ticks gives one label update per second for a minute.
        time = new TimeCount(60000, 1000);

        mGetCodeBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);

    }

    @Override
    protected void onClickLeftMenu() {

    }

    @Override
    protected void onClickRightMenu() {

    }


    /**
     * 及时获取验证码
     */
    public void getvCode(String tel) {
        // Invalid input only shows a toast; neither the timer nor the request starts.
        if (isValidationPhoneNumber(tel)) {
            time.start();
            doGetvCode(tel);
        }
    }

    /**
     * Returns true only for non-empty text that Textutil.isPhoneNumber accepts; each failure shows
     * its own toast, so callers need not report it again.
     */
    private boolean isValidationPhoneNumber(String tel) {
        boolean isSuc = false;
        if (!Textutil.checkNullText(tel)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            boolean isMobileNumber = Textutil.isPhoneNumber(tel);
            if (!isMobileNumber) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                isSuc = true;
            }
        }
        return isSuc;
    }

    public void doGetvCode(String tel) {
        // After a successful request the button stays unclickable until TimeCount.onFinish makes
        // it clickable again; onError below re-enables it at once while the countdown keeps
        // relabelling it.
        mGetCodeBtn.setFocusable(false);
        mGetCodeBtn.setClickable(false);
        Api.getVCode(tel, this, new HttpResult(this, "") {

            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                Mylog.d("-------Test--getcode" + response.toString());
                ViewInjects.toastCenter(getApplicationContext(), "获取验证码成功");
            }

            @Override
            public void onError(int errCode) {
                super.onError(errCode);
                mGetCodeBtn.setFocusable(true);
                mGetCodeBtn.setClickable(true);
                ViewInjects.toastCenter(getApplicationContext(), "获取验证码失败");
            }
        });
    }


    /**
     * 找回密码提交方法
     */
    private void submitBackPassword() {
        String phone = mMobileEdt.getText().toString();
        String code = mCodeSureEdt.getText().toString();
        String newPassword = mSetPwdEdt.getText().toString();
        // Nothing more happens on a bad number because isValidationPhoneNumber has already shown
        // the toast.
        if (!isValidationPhoneNumber(phone) ) {
        } else {
            if (!Textutil.checkNullText(code)){
                ViewInjects.toastCenter(this,"请输入手机验证码");
            }else if (!Textutil.checkNullText(newPassword)){
                ViewInjects.toastCenter(this,"请输入新密码");
            }
            else if (!Textutil.isPassword(newPassword)){
                // The allowed form comes from Textutil.isPassword; this toast states it as 6 to 18
                // characters.
                ViewInjects.toastCenter(this,"新密码为6-18位");
            }else {
                Mylog.d("----------------FindPwd找回密码");
                Api.findPassword(phone, code, newPassword, this, new HttpResult(this, "") {

                    @Override
                    public void onSuccess(JSONArray response) {
                        super.onSuccess(response);
                        ViewInjects.toastCenter(getApplicationContext(), "重置密码成功");
                        // Only success closes the screen; on error the entered values stay so the
                        // user can try again.
                        FindPwdActivity.this.finish();
                    }

                    @Override
                    public void onError(int errCode) {
                        super.onError(errCode);
                        ViewInjects.toastCenter(getApplicationContext(), "重置密码失败");
                    }

                });
            }
        }
    }


    @Override
    protected void onViewClick(int viewId) {

        switch (viewId) {
            case R.id.btnGetCode:
                // Focus moves to the code field before validation, so it moves even when the
                // number is rejected.
                mCodeSureEdt.requestFocus();
                getvCode(mMobileEdt.getText().toString());
                break;
            case R.id.btnCommit:

                submitBackPassword();
                break;
        }

    }


    /*****
     * 定义一个倒计时的内部类
     *****/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetCodeBtn.setText("获取验证码");
            mGetCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division floors the seconds: with 58999 ms left, the label shows 58.
            mGetCodeBtn.setText("还剩" + millisUntilFinished / 1000 + "秒");
        }
    }
}
