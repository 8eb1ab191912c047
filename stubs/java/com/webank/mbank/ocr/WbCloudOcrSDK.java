// Stand-in for com.webank.mbank.ocr.WbCloudOcrSDK (WeBank cloud OCR, ID card scan by camera), written from the
// app's calls. There is no camera and no OCR service; system properties stand for them:
//   ocr.image   path of the image file the camera takes (either side of the card)
//   ocr.result  what the front side reads, "<name>;<ID card number>"
// init logs in when the bundle carries "inputData", else answers onLoginFailed("-20000", ...). startActivityForOcr
// answers onFinish("0", ...) with getResultReturn() filled (the image path of the side scanned, name and number for
// the front, the orderNo given to init); when ocr.image is unset or no file, or ocr.result is unset or not in that
// form for the front side, it answers onFinish("-1", what is missing). Answers arrive on the main looper.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.Serializable;

public class WbCloudOcrSDK {
    public enum WBOCRTYPEMODE { WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    /** The signed order the app's server hands out for one OCR session. */
    public static class InputData implements Serializable {
        final String orderNo;

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign) {
            this.orderNo = orderNo;
        }
    }

    /** What the last scan read. */
    public static class IDCardResult {
        public String orderNo;
        public String name;
        public String cardNum;
        public String frontFullImageSrc;
        public String backFullImageSrc;
    }

    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String orderNo;
    private IDCardResult result = new IDCardResult();

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, final OcrLoginListener listener) {
        final Serializable input = data == null ? null : data.getSerializable("inputData");
        if (input instanceof InputData) orderNo = ((InputData) input).orderNo;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (input instanceof InputData) listener.onLoginSuccess();
                else listener.onLoginFailed("-20000", "inputData missing");
            }
        });
    }

    public void startActivityForOcr(Context context, final IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        boolean front = mode == WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
        String image = System.getProperty("ocr.image");
        String[] fields = System.getProperty("ocr.result", "").split(";", 2);
        final String error = image == null || !new File(image).isFile() ? "no camera image (ocr.image unset or no file)"
                : front && (fields.length < 2 || fields[0].trim().isEmpty() || fields[1].trim().isEmpty())
                ? "card not read (ocr.result unset, expected \"name;number\")" : null;
        if (error == null) {
            result = new IDCardResult();
            result.orderNo = orderNo;
            if (front) {
                result.frontFullImageSrc = image;
                result.name = fields[0].trim();
                result.cardNum = fields[1].trim();
            } else {
                result.backFullImageSrc = image;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) listener.onFinish("0", "success");
                else listener.onFinish("-1", error);
            }
        });
    }

    public IDCardResult getResultReturn() {
        return result;
    }
}
