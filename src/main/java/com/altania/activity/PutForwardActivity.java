/*
 * Runs a withdrawal screen: on creation it loads the wallet to show the current balance and a
 * default bank card, lets the user pick another card or fill in the full balance, and limits the
 * amount field to two decimal places. Confirming needs a card uuid and a non-empty amount. It then
 * opens a payment-password dialog that submits on its own once the password reaches the configured
 * length. The withdrawal request is posted next, and on success the screen returns a result code
 * and closes. str_ubUuid is set by both the wallet load and the card picker, and is read by the
 * confirm button; str_currentBalance is set by the wallet load and read by the fill-all link.
 */
package com.altania.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.entity.BankCardInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.entity.WalletData;
import com.altania.entity.WalletInfo;
import com.altania.entity.WalletResult;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.PasswordEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 * 
 */

public class PutForwardActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_hint, tv_bankType, tv_bankCard,
            tv_currentBalance, tv_putForward_all;
    private EditText et_amountOfCash;
    private ImageView iv_bankType;
    private Button btn_putForward_confirm;
    private LinearLayout layout_selectBankCard;
    /**
     * Both start null. str_currentBalance is filled only by a successful wallet response.
     * str_ubUuid is filled whenever setPutForward_bankCard gets a non-null card, whether that card
     * is the wallet default or one chosen in the picker.
     */
    private String str_currentBalance, str_ubUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_forward);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_putForward));
        findViewById(R.id.tv_back).setOnClickListener(this);
        btn_putForward_confirm = (Button) findViewById(R.id.btn_putForward_confirm);
        btn_putForward_confirm.setOnClickListener(this);
        layout_selectBankCard = (LinearLayout) findViewById(R.id.layout_selectBankCard);
        layout_selectBankCard.setOnClickListener(this);

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        iv_bankType = (ImageView) findViewById(R.id.iv_bankType);
        tv_bankType = (TextView) findViewById(R.id.tv_bankType);
        tv_bankCard = (TextView) findViewById(R.id.tv_bankCard);
        et_amountOfCash = (EditText) findViewById(R.id.et_amountOfCash);
        // The numeric decimal input type keeps the keyboard to digits and a dot; the filter below
        // then caps the number of decimal places.
        et_amountOfCash.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Rejects an insertion after the dot once the text already holds two decimal places. For
        // dest "12.34" the part from the dot is ".34", length 3, so a new decimal is dropped while
        // the integer part can still be edited; for "12.3" it is length 2 and input continues. A
        // "." typed into an empty field is replaced with "0.".
        // Returning null keeps the source as typed.
        et_amountOfCash.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {

                // A leading "." becomes "0."; at most two decimal places are allowed
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // Only the first dot is looked at, and only text already in the field counts, not
                // the incoming source. Edits before the dot are always let through.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String subStr = dest.toString().substring(index);
                    int length = subStr.length();
                    // Deletions pass the filter too, because they arrive with an empty source, so
                    // returning "" still removes the selected text.
                    if (length == 3 && dstart > index) {

                        return "";
                    }

                }
                return null;

            }
        } });
        tv_currentBalance = (TextView) findViewById(R.id.tv_currentBalance);
        tv_putForward_all = (TextView) findViewById(R.id.tv_putForward_all);
        tv_putForward_all.setOnClickListener(this);
        et_amountOfCash.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The balance text, the fill-all link and the default card all stay unset until this
        // asynchronous wallet request answers.
        getCurrentBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            finish();
            break;
        case R.id.btn_putForward_confirm:
            // The card is checked before the amount, so with neither set only the select-card
            // toast shows. Only emptiness is checked; the text goes to the dialog as typed.
            if (TextUtils.isEmpty(str_ubUuid)) {
                ToastUtils.showToast(
                        this,
                        getResources().getString(
                                R.string.str_selectBankCard));
                break;
            }
            String str_amountOfCash = et_amountOfCash.getText().toString();
            if (TextUtils.isEmpty(str_amountOfCash)) {
                ToastUtils.showToast(this, getResources().getString(
                        R.string.str_putForward_amountHint));
                break;
            }
            showPasswordDialog(str_amountOfCash, str_ubUuid);
            break;
        case R.id.layout_selectBankCard:
            // The chosen card comes back through onActivityResult, which hands it to
            // setPutForward_bankCard.
            Utils.gotoActivityForResult(this,
                    SelectPutForwardBankCardActivity.class);
            break;
        case R.id.tv_putForward_all:
            // Before the wallet response, str_currentBalance is null and the field is cleared. The
            // EditText runs filters against an empty dest on setText, so the balance is inserted
            // with all its decimals.
            et_amountOfCash.setText(str_currentBalance);
            break;
        }
    }

    /**
     * 支付
     * 
     * @param str_amountOfCash
     * @param str_ubUuid
     */
    private void showPasswordDialog(final String str_amountOfCash,
            final String str_ubUuid) {

        // Builds a dialog with no confirm button: the request fires from the password watcher, and
        // closing through iv_close drops the entry without any request.
        LayoutInflater inflater = LayoutInflater.from(PutForwardActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_putforward_confirm,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
        TextView tv_amountCash = (TextView) dialogView
                .findViewById(R.id.tv_amountCash);
        // Shows the raw amount string exactly as it will be sent.
        tv_amountCash.setText(str_amountOfCash);
        final PasswordEditText passwordEditText = (PasswordEditText) dialogView
                .findViewById(R.id.pwd_view);
        // The transparent window background lets the inflated layout's own background form the
        // dialog's visible shape.
        alertDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dialog is shown before the password field is made focusable and asked for focus, so
        // the focus request applies to a visible view.
        alertDialog.show();
        passwordEditText
                .setFocusable(true);
        passwordEditText.setFocusableInTouchMode(true);
        passwordEditText.requestFocus();
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires once the typed length equals LENGTH_PAYMENTPASSWORD. The dialog is
                // dismissed first, then the amount and card uuid captured when the dialog opened
                // are sent with the typed password.
                if (passwordEditText.getText().length() == ConstantUtils.LENGTH_PAYMENTPASSWORD) {
                    alertDialog.dismiss();
                    putForward(str_amountOfCash, str_ubUuid,
                            passwordEditText.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        // Replaces the activity's intent with the result intent, which may be null, so later
        // getIntent calls see the picker's result.
        super.setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ConstantUtils.RESULT_REQUSECODE:
            // Only this request code paired with RESULT_RESULTCODE is handled; the card is read as
            // the Serializable extra "info".
            if (resultCode == ConstantUtils.RESULT_RESULTCODE) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    BankCardInfo bankCardInfo = (BankCardInfo) bundle
                            .getSerializable("info");
                    setPutForward_bankCard(bankCardInfo);
                }
            }
            break;
        }
    }

    /**
     * A null card only makes the hint visible again; str_ubUuid, the bank name and the card text
     * keep whatever an earlier card set.
     */
    private void setPutForward_bankCard(BankCardInfo bankCardInfo) {
        if (bankCardInfo != null) {
            tv_hint.setVisibility(View.GONE);
            str_ubUuid = bankCardInfo.getUuid();
            tv_bankType.setText(bankCardInfo.getBankName());
            // Shown as the card number, three spaces, then the savings-card label.
            tv_bankCard.setText(bankCardInfo.getCardNo() + "   "
                    + getResources().getString(R.string.str_savingsDepositCard));
            String bankCode = bankCardInfo.getBankCode();
            try {
                // The icon is looked up by a resource name built as "a" plus the bank code, so a
                // code X resolves to the name aX. Any exception is swallowed and the previous icon
                // background stays.
                iv_bankType.setBackgroundResource(Utils.getDrawResourceID(this,
                        "a" + bankCode));
            } catch (Exception e) {
            }
        } else {
            tv_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提现
     * 
     * @param amount
     * @param ubUuid
     * @param payPassword
     */
    private void putForward(String amount, String ubUuid, String payPassword) {
        // The loading dialog opened here is closed at the start of both error and success.
        ShowLoadDialog.showDialog(this,
                getResources().getString(R.string.str_requestData_hint));
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        // Carries the same posttime, mark and sign fields as the wallet request, plus the amount,
        // the card uuid and the payment password.
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        params.put("amount", amount);
        params.put("ubUuid", ubUuid);
        params.put("payPassword", payPassword);
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_KITING], token);
        httpUtils
                .setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                    @Override
                    public void error(String error) {
                        ShowLoadDialog.stopDialog();
                        // Chooses the toast in order: no network gives the not-connected text; an
                        // empty message or one starting with "Failed" gives the generic server
                        // failure; any other message is shown as is.
                        if (!NetWorkUtil.isNetworkConnect(PutForwardActivity.this)) {
                            ToastUtils.showToast(
                                    PutForwardActivity.this,
                                    getResources().getString(
                                            R.string.str_networkNotConnected));
                        } else if (TextUtils.isEmpty(error)) {
                            ToastUtils
                                    .showToast(
                                            PutForwardActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.str_failureToConnectServer));
                        } else if (error.startsWith("Failed")) {
                            ToastUtils
                                    .showToast(
                                            PutForwardActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(PutForwardActivity.this, error);
                        }
                    }

                    @Override
                    public void success(String result) {
                        LogShowUtils.I(getLocalClassName() + result);
                        ShowLoadDialog.stopDialog();
                        try {
                            ResultCommonMessage resultCommonMessage = FastJsonUtils
                                    .getSingleBean(result,
                                            ResultCommonMessage.class);
                            // The response code picks the branch, and every branch toasts the
                            // server's msg. Token or sign codes also send the user to login; a
                            // parse exception is swallowed, so only the closed loading dialog
                            // shows.
                            switch (resultCommonMessage.getCode()) {
                            case ConstantUtils.RESULT_SUCCESS:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        resultCommonMessage.getMsg());
                                // Reports RESULT_RESULTCODE to the screen that started this one
                                // before closing, so that screen can react to the finished
                                // withdrawal.
                                setResult(ConstantUtils.RESULT_RESULTCODE);
                                finish();
                                break;
                            case ConstantUtils.RESULT_ERROR:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        resultCommonMessage.getMsg());
                                break;
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                            case ConstantUtils.RESULT_INVALIDSIGN:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        resultCommonMessage.getMsg());
                                Utils.toLoginActivity(PutForwardActivity.this);
                                break;
                            default:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        resultCommonMessage.getMsg());
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 获取当前余额
     */
    private void getCurrentBalance() {
        // Sends the request fields without any amount, card or password.
        ShowLoadDialog.showDialog(this,
                getResources().getString(R.string.str_gettingWalletInfo));
        String token = sp.getString("token", "");
        OKHttpUitls httpUtils = new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        params.put("posttime", Utils.dateToStamp());
        params.put("mark", Utils.getUniquePsuedoID());
        params.put("sign", Utils.getCertificateSHA1Fingerprint(this));
        httpUtils.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_MINEWALLET], token);
        httpUtils
                .setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
                    @Override
                    public void error(String error) {
                        ShowLoadDialog.stopDialog();
                        // Uses the same error-to-toast mapping as putForward.
                        if (!NetWorkUtil
                                .isNetworkConnect(PutForwardActivity.this)) {
                            ToastUtils.showToast(
                                    PutForwardActivity.this,
                                    getResources().getString(
                                            R.string.str_networkNotConnected));
                        } else if (TextUtils.isEmpty(error)) {
                            ToastUtils
                                    .showToast(
                                            PutForwardActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.str_failureToConnectServer));
                        } else if (error.startsWith("Failed")) {
                            ToastUtils
                                    .showToast(
                                            PutForwardActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.str_failureToConnectServer));
                        } else {
                            ToastUtils.showToast(PutForwardActivity.this, error);
                        }
                    }

                    @Override
                    public void success(String result) {
                        ShowLoadDialog.stopDialog();
                        LogShowUtils.I(getLocalClassName() + "____" + result);
                        try {
                            WalletResult walletResult = FastJsonUtils
                                    .getSingleBean(result, WalletResult.class);
                            // Has no default branch, so codes other than these four give no
                            // message and change nothing on screen.
                            switch (walletResult.getCode()) {
                            case ConstantUtils.RESULT_SUCCESS:
                                WalletData walletData = walletResult.getData();
                                if (walletData != null) {
                                    WalletInfo walletInfo = walletData
                                            .getWallet();
                                    if (walletInfo != null) {
                                        str_currentBalance = walletInfo
                                                .getBalance();
                                        // The formatted balance text and the fill-all link appear
                                        // only when the balance string is non-empty; an empty or
                                        // null balance leaves both untouched.
                                        if (!TextUtils
                                                .isEmpty(str_currentBalance)) {
                                            tv_currentBalance
                                                    .setText(String
                                                            .format(getResources()
                                                                    .getString(
                                                                            R.string.str_currentBalance_info),
                                                                    str_currentBalance));
                                            tv_putForward_all
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The default card is applied whenever data is present, even
                                    // when the wallet object is null. A null default card shows
                                    // the hint, while any card already chosen in the picker keeps
                                    // its uuid.
                                    BankCardInfo defaultC = walletData
                                            .getDefaultC();
                                    setPutForward_bankCard(defaultC);
                                }
                                break;
                            case ConstantUtils.RESULT_ERROR:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        walletResult.getMsg());
                                break;
                            case ConstantUtils.RESULT_TOKENILLEGAL:
                            case ConstantUtils.RESULT_INVALIDSIGN:
                                ToastUtils.showToast(PutForwardActivity.this,
                                        walletResult.getMsg());
                                Utils.toLoginActivity(PutForwardActivity.this);
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }
}
