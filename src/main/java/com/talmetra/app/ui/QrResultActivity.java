/*
 * Resolves a scanned QR payload through the server and acts on the reply. init reads the scanned
 * text from the "info" extra and sends it to NormalManager.qrInfo, keeping a loading dialog open
 * while the request is pending. qrCodeGoto then starts the screen PublicFunction.getIntent builds
 * for the reply; if none is built and the type field "t" equals "SCORE_BOX", it shows a
 * non-cancelable points dialog built from the "v" object; otherwise it simply closes. A request
 * error shows its message and leaves this screen open.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.The6ImageSpan;
import com.talmetra.app.utils.UIUtil;

import org.json.JSONObject;

/********
 * 扫描二维码结果
 ********/
public class QrResultActivity extends BaseActivity{

	private ImageView vBack;
	private TextView vContent;
    /**
     * Created on the first showScoreBox call and reused after that.
     */
    private DialogUtil mDialogUtil = null;

    private String mScanData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public QrResultActivity() {
		super(R.layout.activity_qr_result);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vContent = (TextView) findViewById(R.id.content);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		// Scanned text placed here by QrCodeActivity under the "info" key.
		mScanData = getIntent().getStringExtra("info");

        getQRInfo(mScanData);
    }

	private void getQRInfo(String content){
        NormalManager.instance().qrInfo(content, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(QrResultActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Routing runs before the loading dialog is dismissed, so the dialog stays up
                // until a target screen or the points dialog has been started.
                qrCodeGoto(result);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}
        });
    }

    private void qrCodeGoto(JSONObject jo){
        // Type value that PublicFunction.getIntent does not turn into an intent and that this
        // class handles itself.
        String PUSH_TYPE_SCORE = "SCORE_BOX";
        Intent intent;
        String type;
        try {
            intent = PublicFunction.getIntent(this, jo);
            // optString gives "" for a missing "t" key, so the equals call below cannot meet a
            // null.
            type = jo.optString("t");
            // 其他方法无法处理积分盒子
            if(intent == null && type.equals(PUSH_TYPE_SCORE)){
                JSONObject data = jo.optJSONObject("v");
                if (data == null) {
                    finish();
                } else {
                    showScoreBox(data);
                }
            }
            else if(intent != null){
                startActivity(intent);
                finish();
            }
            else{
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 积分盒子
    private void showScoreBox(JSONObject data) {
        View vScoreBox = View.inflate(getApplicationContext(), R.layout.view_score_box, null);

        // The custom dialog is created and given the inflated view only the first time; later
        // calls reuse the dialog stored in mDialogUtil.
        if(mDialogUtil == null){
            mDialogUtil = new DialogUtil(this);
            mDialogUtil.showCustomDialog(this, vScoreBox);
        }
        final Dialog dialog = mDialogUtil.getCurDialog();
        // Not cancelable, so the cancel and to-mall buttons are the only ways out, and each of
        // them also finishes the activity.
        dialog.setCancelable(false);
        dialog.show();

        TextView vScoreDesc = (TextView) vScoreBox.findViewById(R.id.score_desc);
        TextView vCurrentScore = (TextView) vScoreBox.findViewById(R.id.current_score);
        TextView vRecomm = (TextView) vScoreBox.findViewById(R.id.recomm);
        TextView vTip = (TextView) vScoreBox.findViewById(R.id.tip);
        vScoreDesc.setText(data.optString("score_desc"));
        vCurrentScore.setText(data.optString("current_score"));
        vRecomm.setText(data.optString("recomm"));

        // The tip text gets ConfigManager.NEW_FLAG as a prefix, and the range 0 to
        // NEW_FLAG.length() is passed with the image span, so the span covers exactly that prefix.
        String tips = ConfigManager.NEW_FLAG + data.optString("tip");
        The6ImageSpan imageSpan = new The6ImageSpan(getApplication(), R.mipmap.ic_shape);
        SpannableStringBuilder ssb = PublicFunction.getMultiColor(tips, 0, ConfigManager.NEW_FLAG.length(), imageSpan);
        vTip.setText(ssb);

        TextView vCancel = (TextView) vScoreBox.findViewById(R.id.cancel);
        TextView vToMall = (TextView) vScoreBox.findViewById(R.id.to_mall);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        vToMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the points mall, then closes both the dialog and this screen.
                Intent intent = new Intent(getApplicationContext(), AccumulateMallActivity.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }
}
