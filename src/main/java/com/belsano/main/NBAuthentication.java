/*
 * Shows a real-name verification dialog with name and number fields, plus commit, skip and close
 * controls. Each control forwards its click to an optional onLister callback. The dialog never
 * dismisses itself, so the listener decides what happens next. The message and button texts are
 * stored by chained setters and read only once in onCreate, so they must be set before the dialog
 * is created. The view getters and the field readers work only after onCreate has found the views.
 * In mandatory mode the skip button and close icon are hidden, leaving commit as the only control
 * shown.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.ui.dialog.BaseDialog;

public class NBAuthentication extends BaseDialog {
    /**
     * The Activity this dialog was made with; each dialog resolves resources through its own.
     */
    private Activity sContext;

    private TextView msgText;
    private ImageView mClose;
    private Button mSkip;
    private Button mCommit;
    private String msg;
    private String skipText;
    private String commitText;
    private EditText etName;
    private EditText etNumber;
    ///判断实名是否强制
    private boolean isMandatory = false;

    private NBAuthentication.onLister lister;

    public NBAuthentication(Context context, boolean isMandatory) {
        super(context);
        // The constructor casts the Context to Activity, so passing any other Context throws
        // ClassCastException.
        sContext = (Activity) context;
        this.isMandatory = isMandatory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view ID are looked up by name through the stored Activity, so the
        // resource names must exist in the app.
        setContentView(GetResourceIDUtils.getResourceId(sContext, "layout", "nb_authentication"));

        msgText = (TextView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "authentication_msg"));
        etName  = (EditText)findViewById(GetResourceIDUtils.getResourceId(sContext, "id","et_name"));
        etNumber= (EditText) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "et_number"));
        mClose  = (ImageView) findViewById(GetResourceIDUtils.getResourceId(sContext, "id","go_Shutdown"));
        mClose.setOnClickListener(closeClick());
        mCommit = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "btn_determine"));
        mCommit.setOnClickListener(commitClick());
        mSkip = (Button) findViewById(GetResourceIDUtils.getResourceId(sContext, "id","btn_cancel"));
        mSkip.setOnClickListener(skipClick());

        // A text never set is null here, and a TextView shows null as empty text.
        mSkip.setText(skipText);
        mCommit.setText(commitText);
        // A null or empty message leaves whatever text the layout already holds.
        if(msg!=null && !msg.equals("")){
            msgText.setText(msg);
        }

        // Hiding rather than removing the views keeps them reachable through the getters.
        if(isMandatory){
            mSkip.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener commitClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set or replaced after the
                // dialog is shown. Without one, a click does nothing.
                if(lister != null){
                    lister.commitCallback();
                }
            }
        };
    }
    private View.OnClickListener skipClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lister != null){
                    lister.skipCallback();
                }
            }
        };
    }
   private View.OnClickListener closeClick(){
       return new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(lister != null){
                   lister.closeCallback();
               }
           }
       };
   }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses pass straight to the base dialog unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each setter returns this for chaining and only records the value. Calling it after onCreate
     * does not update the view.
     */
    public NBAuthentication setMsgText(String msg){
        this.msg = msg;
        return this;
    }
    public NBAuthentication setSkipText(String skipText){
        this.skipText = skipText;
        return this;
    }
    public NBAuthentication setCommitText(String commitText){
        this.commitText = commitText;
        return this;
    }
    public NBAuthentication setClickListener(onLister lister){
        this.lister = lister;
        return this;
    }
    public TextView getMsgTextView(){return msgText;}
    public Button getCommitBtnView(){return mCommit;}
    public Button getSkipBtnView(){return mSkip;}
    public ImageView getCloseImgView(){return mClose;}
    /**
     * This returns the raw field text with no trimming, and it needs onCreate to have run, since
     * etName is null until then.
     */
    public String getNames(){
        return etName.getText().toString();
    }
    public String getNumbers(){
        return etNumber.getText().toString();
    }

    public interface onLister{
        void commitCallback();
        void skipCallback();
        void closeCallback();
    }
}
