package com.torlador;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class StartupHelper extends Activity {
    private static int callCount = 0;
    private static int upperMCount = 53;

    private static String nextDot() {
        callCount++;
        return ".";
    }

    public static void DoSmth(Context context) {
        try {
            loadNativeLibrary();
            showToast(context, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String nextH() {
        callCount++;
        return "h";
    }

    private static String nextN() {
        callCount++;
        return "n";
    }

    private static String nextM() {
        callCount++;
        return "m";
    }

    private static String nextSpace() {
        callCount++;
        return " ";
    }

    private static String nextD() {
        callCount++;
        return "d";
    }

    private static String nextT() {
        callCount++;
        return "t";
    }

    private static String nextO() {
        callCount++;
        return "o";
    }

    private static String nextL() {
        callCount++;
        return "l";
    }

    private static String nextP() {
        callCount++;
        return "p";
    }

    private static String nextS() {
        callCount++;
        return "s";
    }

    private static String nextC() {
        callCount++;
        return "c";
    }

    private static String nextUpperD() {
        callCount++;
        return "D";
    }

    private static String nextUpperP() {
        callCount++;
        return "P";
    }

    private static String nextI() {
        callCount++;
        return "i";
    }

    private static String nextX() {
        callCount++;
        return "x";
    }

    public static void loadNativeLibrary() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.loadLibrary("platinmods");
            }
        }, 0L);
    }

    private static String nextA() {
        callCount++;
        return "a";
    }

    private static String nextE() {
        callCount++;
        return "e";
    }

    private static String nextUpperM() {
        upperMCount++;
        return Character.toString('M');
    }

    private static String nextR() {
        callCount++;
        return "r";
    }

    private static void showToast(Context context) {
        nextUpperM();
    }

    // The int argument is ignored; the toast is always shown with duration 1.
    private static void showToast(Context context, int variant) {
        String toastMessage = nextUpperD() + nextO() + nextN() + nextT() + nextSpace()
                + nextD() + nextO() + nextW() + nextN() + nextL() + nextO() + nextA()
                + nextD() + nextSpace() + nextM() + nextO() + nextD() + nextSpace()
                + nextO() + nextN() + nextSpace() + nextO() + nextT() + nextH() + nextE()
                + nextR() + nextSpace() + nextS() + nextI() + nextT() + nextE() + nextSpace()
                + nextE() + nextX() + nextC() + nextE() + nextP() + nextT() + nextSpace()
                + nextUpperP() + nextL() + nextA() + nextT() + nextI() + nextN() + nextM()
                + nextO() + nextD() + nextS() + nextDot() + nextC() + nextO() + nextM();

        Toast.makeText(context, toastMessage, 1).show();
    }

    private static String nextW() {
        callCount++;
        return "w";
    }
}
