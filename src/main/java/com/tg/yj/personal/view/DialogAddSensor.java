/*
 * Builds and shows a centered status dialog with a name, an animation image, a status string and a
 * status icon. The setters only store values, and showDialog reads them, so they must be called
 * before showDialog. The Dialog is kept in a static field, so dismiss and the default OK action
 * act on whichever dialog any instance showed last. dismiss only works after showDialog has
 * assigned that field.
 */
package com.tg.yj.personal.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
* @Description 正在添加等操作弹窗
*/

public class DialogAddSensor {
    private Context context;
    /**
     * This field is static, so it is shared by all instances; each showDialog call replaces it
     * with a new Dialog.
     */
    private static Dialog dialog;

    private String sensorName = "";
    /**
     * These defaults are used when the matching setter is not called. statusText holds a string
     * resource id, not the text itself.
     */
    private int statusText = R.string.add_success_1;
    private int animRes = R.drawable.control_code;
    private int statusIcon = R.drawable.icon_device_right;

    private View.OnClickListener okListener;


    public DialogAddSensor(Context context) {
        this.context = context;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setAnimRes(int animRes) {
        this.animRes = animRes;
    }

    /**
     * Despite its name, this stores the OK button's click listener, which replaces the default
     * dismiss action.
     */
    public void setOKText(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setStatusIcon(int statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setStatusText(int statusText) {
        this.statusText = statusText;
    }

    @SuppressLint("InflateParams")
    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_sensor, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView ivAnim = (ImageView) view.findViewById(R.id.add_anim);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_add_status);
        ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_add_status);
        TextView btnOK = (TextView) view.findViewById(R.id.btn_ok);

        tvName.setText(sensorName);
        ivAnim.setImageResource(animRes);
        tvStatus.setText(context.getResources().getString(statusText));
        ivStatus.setImageResource(statusIcon);

        // The default listener is saved into the field, so later showDialog calls reuse it. It
        // reads the static dialog when clicked, so it closes the most recently shown dialog.
        if(okListener == null) {
            okListener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            };
        }

        btnOK.setOnClickListener(okListener);

        dialog = new Dialog(context, R.style.myDialog2);

        // Android requires window features to be requested before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

/*********************************************这个是为了让对话框设置在界面中的某个位置*****************************************************************/
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);

            Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // On a 1080 x 1920 screen this gives a 1152-pixel height and an 810-pixel width.
            p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
            p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
            window.setAttributes(p);
        }
/*********************************************这个是为了让对话框设置在界面中的某个位置*****************************************************************/

        dialog.show();

    }

}
