// Stand-in for the Odnoklassniki SDK's token listener interface (social network login service).
package ru.ok.android.sdk;

public interface OkTokenRequestListener {
    void onSuccess(String token);

    void onError();

    void onCancel();
}
