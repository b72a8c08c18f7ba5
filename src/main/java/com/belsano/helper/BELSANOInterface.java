package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * NB SDK 对游戏开放的接口
 */
public interface BELSANOInterface {
    void registerListener(Context context, NBResult gameNBResult);

    void NBApplicationInit(Context context);

    void init(Context context, NBResult gameNBResult);

    void login();

    void logout();

    void switchAccount();

    void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info);

    void pay(NBPayInfo payInfo);

    void exit();

    boolean isExitGame();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void finish();

    void onNewIntent(Intent newIntent);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outBundle);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
