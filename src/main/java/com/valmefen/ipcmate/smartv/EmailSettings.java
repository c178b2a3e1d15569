/*
 * Edits a camera's outgoing email (SMTP) settings on one screen. onCreate finds the camera and the
 * device in Main's lists by UUID and UID, registers this activity as an IOTC listener, allocates
 * the 128-byte field buffers and asks the device for its current settings. Each device reply
 * reaches receiveIOCtrlData, is repackaged as a Message whose what is the IOCtrl type, and is
 * handled by handler, which unpacks the fixed-offset reply into the text fields. Pressing OK packs
 * the fields into a 912-byte little-endian packet and sends it, with a dialog that stays up until
 * a confirmation or a 10-second timeout message arrives. quit and onDestroy unregister the
 * listener.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;
import com.tutk.IOTC.Packet;

import java.util.Arrays;

public class EmailSettings extends Activity implements IRegisterIOTCListener {

    /**
     * The what code of the delayed timeout message; it shares handler's switch with the IOCtrl
     * types that receiveIOCtrlData puts in what.
     */
    private static final int MSG_SET_EMAIL_TIMEOUT = 0;

    private EditText edSmtpServer;
    private EditText edEmailAccount;
    private EditText edEmailPassword;
    private TextView tv_toptitle;
    private Button btnOK;
    private ImageButton btnBack;
    private ProgressDialog mLoadingDialog;

    private MyCamera mCamera;
    private DeviceInfo mDevice;
    private String devUUID;
    private String devUID;
    /**
     * Written as byte 11 of the set packet; it starts at 1, and a 0 read from the device is
     * replaced by 1.
     */
    private char isTest = 1;

    private String strEmail1;
    private String strEmail2;
    private String strEmail3;
    private String strServerName;
    private String strServerPort;
    private String strUserName;
    private String strUserPassword;
    /**
     * Read from reply offset 8 and written to bytes 4-7 of the set packet; a 0 from the device
     * becomes 25.
     */
    private int iPort;

    /**
     * Read from the first 4 reply bytes and echoed into the first 4 bytes of the set packet; it
     * stays 0 until a reply arrives.
     */
    private int channel;

    /**
     * Single bytes 8-10 of the set packet; when the reply has 0 here, iCount becomes 3 and move
     * becomes 1, and nDataEnc is reset to 0 just before sending.
     */
    private char iCount;
    private char move;
    private char nDataEnc;
    /**
     * Each field buffer is 128 bytes and zero-padded; init allocates it, the settings reply
     * overwrites it in place, and getFromText replaces it with a new array.
     */
    private byte[] smtpServer;
    private byte[] smtpUser;
    private byte[] smtpPswd;
    /**
     * Four zero bytes that fill the end of the set packet.
     */
    private byte[] reserved;

    private byte[] recEmail1;
    private byte[] recEmail2;
    private byte[] recEmail3;

    private byte[] senderEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getText(R.string.dialog_AdvancedSetting));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_email);

        // The intent must carry both keys; if one is missing its string is null and the
        // equalsIgnoreCase calls below throw.
        Bundle bundle = this.getIntent().getExtras();
        devUUID = bundle.getString("dev_uuid");
        devUID = bundle.getString("dev_uid");

        btnOK = (Button) findViewById(R.id.btnOK);
        btnBack = (ImageButton) findViewById(R.id.btn_back);

        btnOK.setOnClickListener(btnOKOnClickListener);
        btnBack.setOnClickListener(btnBackOnClickListener);
        tv_toptitle = (TextView) findViewById(R.id.top_title_name);
        tv_toptitle.setText(getText(R.string.txtEmailSettings).toString());

        edSmtpServer = (EditText) findViewById(R.id.etx_SmtpServer);
        edEmailAccount = (EditText) findViewById(R.id.etx_EmailAccount);
        edEmailPassword = (EditText) findViewById(R.id.etx_EmailPassword);

        // Both ids must match, ignoring case, and the first match wins; registering routes this
        // camera's replies to receiveIOCtrlData.
        for (MyCamera camera : Main.CameraList) {
            if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        for (DeviceInfo dev : Main.DeviceList) {
            if (devUUID.equalsIgnoreCase(dev.UUID) && devUID.equalsIgnoreCase(dev.UID)) {
                mDevice = dev;
                break;
            }
        }
        // With no matching camera, no buffers are allocated and no request goes out, so the fields
        // stay as the layout leaves them.
        if (mCamera != null) {
            init();
            initEmailsetting(); //获取邮件设置。
        }

        edEmailAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // When the account loses focus, an empty SMTP field is filled from the address
                    // domain; a server the user typed stays.
                    edSmtpServer.setText(autoEmailserver((edEmailAccount.getText().toString()), (edSmtpServer.getText().toString())));
                }
            }
        });
    }

    private void initEmailsetting() {
//请求邮件数据
        if (mCamera != null) {
            // Both requests use channel 0; nothing is filled in here, because the fields are set
            // later when handler gets the settings reply.
            mCamera.sendIOCtrl(0, -16775916, AVIOCTRLDEFs.SMsgAVIoctrlGetTempMngReq.parseContent());
            mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // quit unregisters and calls finish, and the key still goes on to super.
                quit(false);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mCamera != null) {
            // This covers exits that did not go through quit.
            mCamera.unregisterIOTCListener(this);
        }
        // Dropping the pending timeout keeps it from showing a toast after the activity is gone.
        handler.removeMessages(MSG_SET_EMAIL_TIMEOUT);
        super.onDestroy();
    }

    private void quit(boolean isPressOK) {
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        finish();
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long bitRateA, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Only replies from the matched camera are forwarded; the IOCtrl type becomes msg.what so
        // handler can switch on it, and the payload goes in the bundle under "data".
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] frameData, int flag, byte[] frameHead, int type) {
    }

    @Override
    public void receiveRGBData(Camera camera, int avChannel, byte[] data, int width, int height) {
    }

    @Override
    public void receiveMissCallPicutre(Camera camera, byte[] data) {

    }

    private boolean checkIfCorrect() {
        //未做输入校验，始终返回true
        return true;
    }

    private void getFromText() {
        //组合发件邮箱信息
        strServerName = edSmtpServer.getText().toString();
        // The port text is fixed at "25"; the account text becomes the first recipient as well as
        // the sender and SMTP user.
        strServerPort = "25";
        strUserName = edEmailAccount.getText().toString();
        strUserPassword = edEmailPassword.getText().toString();
        strEmail1 = edEmailAccount.getText().toString();  //发件邮箱
        strEmail2 = "";  //第一接收邮箱
        strEmail3 = "";  //第二接收邮箱
        // getBytes() uses the platform default charset, so non-ASCII text can take more bytes than
        // it has characters. Each field is cut or zero-padded to its 128-byte slot.
        smtpServer = Arrays.copyOf(strServerName.getBytes(), 128);
        // For example, a 16-byte account gives 16 bytes followed by 112 zero bytes, and a 200-byte
        // value keeps only its first 128.
        smtpUser = Arrays.copyOf(strUserName.getBytes(), 128);
        smtpPswd = Arrays.copyOf(strUserPassword.getBytes(), 128);
        senderEmail = Arrays.copyOf(strUserName.getBytes(), 128);
        recEmail1 = Arrays.copyOf(strEmail1.getBytes(), 128);
        recEmail2 = Arrays.copyOf(strEmail2.getBytes(), 128);
        recEmail3 = Arrays.copyOf(strEmail3.getBytes(), 128);
    }

    private void init() {
        // These buffers must exist before handler copies a reply into them.
        senderEmail = new byte[128];
        recEmail1 = new byte[128];
        recEmail2 = new byte[128];
        recEmail3 = new byte[128];
        smtpServer = new byte[128];
        smtpUser = new byte[128];
        smtpPswd = new byte[128];
        reserved = new byte[4];
    }

    private void sendSetEmail() {
        // Layout: bytes 0-3 hold the channel and 4-7 the port, both little-endian, and bytes 8-11
        // hold four single bytes; then come seven 128-byte fields at 12, 140, 268, 396, 524, 652
        // and 780, and 4 reserved bytes at 908, for 12 + 7*128 + 4 = 912.
        byte[] EmailData = new byte[912];
        byte[] eChannel = Packet.intToByteArray_Little(channel); //字节序转换
        // For example, port 25 becomes the bytes 19 00 00 00 in hex.
        byte[] ePort = Packet.intToByteArray_Little(iPort);
        System.arraycopy(eChannel, 0, EmailData, 0, 4);
        System.arraycopy(ePort, 0, EmailData, 4, 4);
        nDataEnc = 0;
        // The char-to-byte casts keep only the low 8 bits.
        EmailData[8] = (byte) iCount;
        EmailData[9] = (byte) move;
        EmailData[10] = (byte) nDataEnc;
        EmailData[11] = (byte) isTest;

        // The field order is sender, three recipients, SMTP server, user and password; each offset
        // is written as the field's end minus 128.
        System.arraycopy(senderEmail, 0, EmailData, 12, senderEmail.length);
        System.arraycopy(recEmail1, 0, EmailData, 268 - 128, recEmail1.length);
        System.arraycopy(recEmail2, 0, EmailData, 396 - 128, recEmail2.length);
        System.arraycopy(recEmail3, 0, EmailData, 524 - 128, recEmail3.length);
        System.arraycopy(smtpServer, 0, EmailData, 652 - 128, smtpServer.length);
        System.arraycopy(smtpUser, 0, EmailData, 780 - 128, smtpUser.length);
        System.arraycopy(smtpPswd, 0, EmailData, 908 - 128, smtpPswd.length);
        System.arraycopy(reserved, 0, EmailData, 912 - 4, reserved.length);
        mCamera.sendIOCtrl(0, -16775918, EmailData);
    }

    private String getString(byte[] data) //字节数组转字符串
    {
        // Uses the default charset and keeps the zero padding, so callers trim the result;
        // String.trim drops NUL along with the other characters up to a space.
        return new String(data);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            byte[] EmailSetting = msg.getData().getByteArray("data");
            LogTools.myLogv("== Debug ==", "type=" + msg.what);
            switch (msg.what) {
                case -16775915: {
                    // The check requires at least 912 bytes so that the last field, at 784-911,
                    // fits.
                    if (EmailSetting == null || EmailSetting.length < 784 + 128)
                        break;
                    // The reply layout differs from the set packet: the port is at 8 rather than
                    // 4, the single bytes are at 12-15, and the fields start at 16 rather than 12.
                    channel = Packet.byteArrayToInt_Little(EmailSetting, 0);//转普通字节序保存
                    iPort = Packet.byteArrayToInt_Little(EmailSetting, 8);
                    if (iPort == 0)
                        iPort = 25;
                    iCount = (char) EmailSetting[12];
                    if (iCount == 0)
                        iCount = 3;
                    move = (char) EmailSetting[13];
                    if (move == 0)
                        move = 1;
                    nDataEnc = (char) EmailSetting[14];
                    isTest = (char) EmailSetting[15];
                    if (isTest == 0)
                        isTest = 1;

                    //去邮箱邮件数据
                    System.arraycopy(EmailSetting, 16, senderEmail, 0, 128);
                    System.arraycopy(EmailSetting, 16, recEmail1, 0, 128);
                    System.arraycopy(EmailSetting, 144, recEmail1, 0, 128);
                    System.arraycopy(EmailSetting, 272, recEmail2, 0, 128);
                    System.arraycopy(EmailSetting, 400, recEmail3, 0, 128);
                    System.arraycopy(EmailSetting, 528, smtpServer, 0, 128);
                    System.arraycopy(EmailSetting, 656, smtpUser, 0, 128);
                    System.arraycopy(EmailSetting, 784, smtpPswd, 0, 128);
                    // Only server, user and password are shown; for example, a 16-byte name
                    // followed by 112 zero bytes shows as those 16 characters.
                    edSmtpServer.setText((new String(smtpServer)).trim());
                    LogTools.myLogv("Smtpserver=", (new String(smtpServer)).trim());
                    edEmailAccount.setText(getString(smtpUser).trim());
                    edEmailPassword.setText(getString(smtpPswd).trim());
                }
                break;

                case -16775917:
                    // The confirmation cancels the timeout before closing the dialog, so a late
                    // timeout cannot show a failure toast.
                    removeMessages(MSG_SET_EMAIL_TIMEOUT);
                    unShowDialogLoading();
                    Toast.makeText(EmailSettings.this, getText(R.string.tips_SaveEmail).toString(), Toast.LENGTH_LONG).show();

                    quit(true);
                    break;

                // No reply to the set request in time: the dialog is closed and the screen stays.
                case MSG_SET_EMAIL_TIMEOUT:
                    unShowDialogLoading();
                    Toast.makeText(EmailSettings.this, getText(R.string.connstus_connection_failed).toString(), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    private String autoEmailserver(String emailaddress, String smtpserver) {
        //根据邮箱地址推断smtp服务器
        // A server already in the field is kept; an empty one is derived from the address, or
        // falls back to this default when there is no address.
        if (emailaddress.length() > 0 && smtpserver.length() == 0) {
            // For example, an account ending "@x.y" gives "smtp.x.y"; with no "@", lastIndexOf
            // returns -1 and the whole account follows "smtp.". A domain of server.com is skipped
            // here and reaches the same default below.
            if (!emailaddress.substring(emailaddress.lastIndexOf("@") + 1, emailaddress.length()).equals("server.com")) {
                smtpserver = "smtp." + emailaddress.substring(emailaddress.lastIndexOf("@") + 1, emailaddress.length());
            }
        }
        if (smtpserver.length() == 0) {
            smtpserver = "smtp.server.com";  //不知道邮箱地址默认值
        }
        return smtpserver;
    }

    @Override
    public void initSendAudio(Camera camera, boolean result) {

    }

    /**
     * Each byte becomes two lowercase hex digits with a space before them, so {0x0A, 0xFF} gives "
     * 0a ff".
     */
    private static String byte2hex(byte[] buffer) {
        String h = "";

        for (int i = 0; i < buffer.length; i++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h = h + " " + temp;
        }
        return h;
    }

    private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (checkIfCorrect()) {
                // The non-cancelable dialog stays up until the device answers, or for 10 seconds
                // without a reply.
                showDialogLoading();   //等待设备返回设置结果
                getFromText();
                sendSetEmail();
                handler.sendEmptyMessageDelayed(MSG_SET_EMAIL_TIMEOUT, 10000);
            }
        }
    };

    private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            quit(false);
        }
    };

    private void showDialogLoading() {
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage(getText(R.string.txtTestEmail));
        mLoadingDialog.setIndeterminate(false);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        // The dialog is widened to the full screen width after show.
        WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        mLoadingDialog.getWindow().setAttributes(lp);
    }

    private void unShowDialogLoading() {
        // The null check covers a reply or timeout that arrives before any dialog was shown.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }
}
