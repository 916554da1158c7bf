/*
 * Builds the pairing dialog in code. The arguments carry the token, Wi-Fi name and password;
 * initView seals them into the QR text with qrContent, draws it with qrBitmap, and adds a hint,
 * the image and two buttons. A missing QR text or an encoding error leaves the image empty and
 * replaces the hint with the failure text. Confirm dismisses and passes the token from the
 * arguments to the listener; cancel dismisses and calls onCancel.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.dormelin.utils.FenrofenQRUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.ui.listener.OnOperationListener;
import com.norvidor.ble.fastcon.light.ui.base.BaseDialogFragment;

import java.nio.charset.StandardCharsets;

/**
 * Shows the QR code a camera scans to join Wi-Fi and the account: the Wi-Fi name, password and
 * pairing token. Confirming hands the token on.
 */
public class CameraQrCodeDialog extends BaseDialogFragment {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_PWD = "pwd";
    private static final int QR_SIZE = 600;

    private OnOperationListener mListener;

    /**
     * The values go in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static CameraQrCodeDialog getInstance(String token, String ssid, String password) {
        CameraQrCodeDialog dialog = new CameraQrCodeDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TOKEN, token);
        args.putString(KEY_SSID, ssid);
        args.putString(KEY_PWD, password);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public CameraQrCodeDialog setOperationListener(OnOperationListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Text the camera reads: {"s":ssid,"p":password,"t":token} sealed by the camera codec; null
     * when the codec gives nothing.
     */
    static String qrContent(String token, String ssid, String password) {
        // Ordered JSON keeps keys in the order they are put, so the text always runs s, p, t, e.g.
        // {"s":"home","p":"1234","t":"abc"}.
        JSONObject json = new JSONObject(true);
        // Null values become empty strings, so every key is always present.
        json.put("s", ssid == null ? "" : ssid);
        json.put("p", password == null ? "" : password);
        json.put("t", token == null ? "" : token);
        byte[] sealed = FenrofenQRUtil.encryptQR(json.toJSONString());
        // ISO-8859-1 maps each byte to one char, so the sealed bytes pass into the string one for
        // one.
        return sealed == null || sealed.length == 0 ? null : new String(sealed, StandardCharsets.ISO_8859_1);
    }

    static Bitmap qrBitmap(String content) throws WriterException {
        // A 600 by 600 matrix; true cells become black pixels and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major order: pixel x = 10, y = 2 lands at index 2 * 600 + 10 = 1210.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected int getInflateResourceId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        return root;
    }

    @Override
    protected void initView(View view) {
        LinearLayout root = (LinearLayout) view;
        Bundle args = requireArguments();
        String token = args.getString(KEY_TOKEN);
        TextView tip = new TextView(requireContext());
        tip.setText(R.string.device_add_step_camera);
        root.addView(tip);
        ImageView qr = new ImageView(requireContext());
        String content = qrContent(token, args.getString(KEY_SSID), args.getString(KEY_PWD));
        try {
            // Sends a missing QR text through the same fallback as an encoding failure.
            if (content == null) {
                throw new WriterException("no QR content");
            }
            qr.setImageBitmap(qrBitmap(content));
        } catch (WriterException e) {
            // The image view is still added, empty, so the buttons keep their place.
            tip.setText(R.string.common_exe_fail);
        }
        root.addView(qr);
        Button ok = new Button(requireContext());
        ok.setText(R.string.common_sure);
        ok.setOnClickListener(v -> {
            // Dismisses first; the callback is skipped when no listener was set.
            dismiss();
            if (mListener != null) {
                // The token comes from the arguments and may be null.
                mListener.onConfirm(token);
            }
        });
        root.addView(ok);
        Button cancel = new Button(requireContext());
        cancel.setText(R.string.common_cancel);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        root.addView(cancel);
    }
}
