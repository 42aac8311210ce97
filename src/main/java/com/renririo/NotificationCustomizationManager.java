/*
 * Builds custom small and large notification layouts from string options in a Bundle and attaches
 * them to a NotificationCompat.Builder. Customize is the entry point: it binds the context, resets
 * the background flags, downloads any remote backgrounds when either layout is enabled, then
 * builds the small view and then the large view. Layouts and view ids are resolved by name at
 * runtime against the app package. The background fields are shared between DownloadBackgrounds
 * and both view builders, so the download step must run before either view is built.
 */
package com.renririo;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationCustomizationManager {

  private static final String LOG_TAG = "CtNotificationCustomization";

  private static final String CT_NOTIFICATION_MESSAGE_KEY = "nm";

  private static final String CT_WIZARD_MESSAGE_KEY = "wzrk_msg";

  private static final String CT_MESSAGE_TEXT_KEY = "message";

  /**
   * Bundle key read by GetRetryCountFromBundle; its value overrides the downloader's retry count
   * on every Customize call that enables a layout.
   */
  private static final String DOWNLOAD_RETRY_COUNT_KEY = "download_retry_count";

  /**
   * Used when the retry key is missing or not an integer; parsed values are clamped to 1 through
   * MAX_DOWNLOAD_RETRY_COUNT.
   */
  private static final int DEFAULT_DOWNLOAD_RETRY_COUNT = 3;

  private static final int MAX_DOWNLOAD_RETRY_COUNT = 5;

  // Layout and resource names
  private static final String DEFAULT_PUSH_SM_BG = "default_push_sm_bg";
  private static final String DEFAULT_PUSH_LG_BG = "default_push_lg_bg";
  private static final String SMALL_LAYOUT_ID = "notification_small";
  private static final String BACKGROUND_FIELD = "notifi_bg_field";
  private static final String TITLE_FIELD = "notifi_title_field";
  private static final String TEXT_FIELD = "notifi_text_field";
  private static final String ICON_FIELD = "notifi_icon_field";
  private static final String LARGE_LAYOUT_ID = "notification_large";

  // Bundle keys
  private static final String SM_TITLE_CONTENT = "sm_title_content";
  private static final String LG_TITLE_CONTENT = "lg_title_content";
  private static final String LG_TEXT_CONTENT = "lg_text_content";
  private static final String LG_BG_LOCAL = "lg_bg_local";
  private static final String LG_BG_COLOR = "lg_bg_color";
  private static final String LG_BG_REMOTE = "lg_bg_remote";
  private static final String SM_BG_LOCAL = "sm_bg_local";
  private static final String SM_BG_COLOR = "sm_bg_color";
  private static final String SM_BG_REMOTE = "sm_bg_remote";
  private static final String ENABLE_LG_LAYOUT = "enable_lg_layout";
  private static final String ENABLE_SM_LAYOUT = "enable_sm_layout";
  private static final String SM_DISABLE_TITLE = "sm_disable_title";
  private static final String SM_DISABLE_TEXT = "sm_disable_text";
  private static final String SM_DISABLE_ICON = "sm_disable_icon";
  private static final String LG_DISABLE_TITLE = "lg_disable_title";
  private static final String LG_DISABLE_TEXT = "lg_disable_text";
  private static final String LG_DISABLE_ICON = "lg_disable_icon";
  private static final String SM_TITLE_SIZE = "sm_title_size";
  private static final String SM_TEXT_SIZE = "sm_text_size";
  private static final String LG_TITLE_SIZE = "lg_title_size";
  private static final String LG_TEXT_SIZE = "lg_text_size";
  private static final String SM_TITLE_COLOR = "sm_title_color";
  private static final String SM_TEXT_COLOR = "sm_text_color";
  private static final String LG_TITLE_COLOR = "lg_title_color";
  private static final String LG_TEXT_COLOR = "lg_text_color";


  // Primary
  private Context Context;
  /**
   * Rebound at the start of every Customize call, so all name lookups resolve against the package
   * of the most recent caller's context.
   */
  private String PackageName;
  private Resources Resources;
  // Backgrounds cache
  private boolean SmBgRequired = false;
  /**
   * Filled by DownloadBackgrounds and read by the view builders; the flags are reset at the start
   * of Customize and the bitmaps are dropped at its end.
   */
  private Bitmap SmBgImage = null;
  private boolean LgBgRequired = false;
  private Bitmap LgBgImage = null;
  /**
   * Set when any background download returns null; both views then use local or default drawables
   * instead of bitmaps.
   */
  private boolean UseDefaultBg = false;
  // Options
  private BitmapDownloader Downloader = new BitmapDownloader();


  /**
   * MaxRetryCount set here is replaced per notification by DownloadBackgrounds, so only the other
   * settings persist.
   */
  public NotificationCustomizationManager()
  {
    Downloader.MaxRetryDelay = 2000;
    Downloader.MaxRetryCount = 3;
    Downloader.RetryBigIncAttempt = 3;
    Downloader.RetryBigIncCoef = 2;
    Downloader.OverallTimeoutMs = 12000;
  }

  /**
   * True only when the key holds a string that parses as "true", ignoring case; missing, null,
   * blank or other text such as "yes" gives false.
   */
  private boolean CheckKeyEnabled(Bundle bundle, String key)
  {
    if (!bundle.containsKey(key))
    {
      return false;
    }
    String val = bundle.getString(key);
    if (val == null)
    {
      return false;
    }
    if (val.trim().isEmpty())
    {
      return false;
    }

    return Boolean.parseBoolean(val);
  }

  private void CustomizeBigView(NotificationCompat.Builder mBuilder, String title, Bundle bundle)
  {
    // getIdentifier returns 0 when the layout is not in the package; the builder's big view is
    // then left unchanged.
    int layout = Resources.getIdentifier(LARGE_LAYOUT_ID, "layout", PackageName);
    if (layout == 0)
    {
      Log.e(LOG_TAG, "No " + LARGE_LAYOUT_ID + ".xml layout file");
      return;
    }
    int iconResId = Context.getApplicationInfo().icon;
    int bg = Resources.getIdentifier(BACKGROUND_FIELD, "id", PackageName);
    int titleField = Resources.getIdentifier(TITLE_FIELD, "id", PackageName);
    int textField = Resources.getIdentifier(TEXT_FIELD, "id", PackageName);
    int iconField = Resources.getIdentifier(ICON_FIELD, "id", PackageName);

    RemoteViews lgView = new RemoteViews(PackageName, layout);
    // The color is applied first and may sit under an image set below; the bg view receives both
    // setBackgroundColor and image calls.
    SetBgColor(lgView, bundle, LG_BG_COLOR, bg);
    // Three cases: remote requested and downloaded uses the bitmap; remote requested but a
    // download failed uses the local key or the large default drawable; no remote uses only the
    // local key, with no default.
    if (LgBgRequired)
    {
      // remote bg
      if (!UseDefaultBg)
      {
        SetBgByBitmap(lgView, LgBgImage, bg);
      }
      else
      {
        SetBgByLocalImage(lgView, bundle, LG_BG_LOCAL, bg, DEFAULT_PUSH_LG_BG);
      }
    }
    else
    {
      SetBgByLocalImage(lgView, bundle, LG_BG_LOCAL, bg, null);
    }
    // display inner elements
    if (!CheckKeyEnabled(bundle, LG_DISABLE_ICON))
    {
      lgView.setImageViewResource(iconField, iconResId);
    }
    else
    {
      SetVisible(lgView, bundle, LG_DISABLE_ICON, iconField);
    }
    if (!CheckKeyEnabled(bundle, LG_DISABLE_TITLE))
    {
      String lgTitle = title;
      // A non-blank override replaces the caller's title; a blank one keeps it.
      if (bundle.containsKey(LG_TITLE_CONTENT))
      {
        String bundleLgTitle = bundle.getString(LG_TITLE_CONTENT);
        if (!bundleLgTitle.trim().isEmpty())
        {
          lgTitle = bundleLgTitle;
        }
      }
      lgView.setTextViewText(titleField, lgTitle);
      SetTextColor(lgView, bundle, LG_TITLE_COLOR, titleField);
      SetTextSize(lgView, bundle, LG_TITLE_SIZE, titleField);
    }
    else
    {
      SetVisible(lgView, bundle, LG_DISABLE_TITLE, titleField);
    }
    if (!CheckKeyEnabled(bundle, LG_DISABLE_TEXT))
    {
      // Starts from the shared push text and lets a non-blank large-only override replace it; may
      // stay null when no text key is set.
      String lgText = GetPushText(bundle);
      if (bundle.containsKey(LG_TEXT_CONTENT))
      {
        String bundleLgText = bundle.getString(LG_TEXT_CONTENT);
        if (!bundleLgText.trim().isEmpty())
        {
          lgText = bundleLgText;
        }
      }
      lgView.setTextViewText(textField, lgText);
      SetTextColor(lgView, bundle, LG_TEXT_COLOR, textField);
      SetTextSize(lgView, bundle, LG_TEXT_SIZE, textField);
    }
    else
    {
      SetVisible(lgView, bundle, LG_DISABLE_TEXT, textField);
    }
    mBuilder.setCustomBigContentView(lgView);
  }

  /**
   * Mirrors CustomizeBigView, but with the small keys and default drawable, and without a text
   * override: the body always comes from GetPushText.
   */
  private void CustomizeSmallView(NotificationCompat.Builder mBuilder, String title, Bundle bundle)
  {
    int layout = Resources.getIdentifier(SMALL_LAYOUT_ID, "layout", PackageName);
    if (layout == 0)
    {
      Log.e(LOG_TAG, "No " + SMALL_LAYOUT_ID + ".xml layout file");
      return;
    }
    int bg = Resources.getIdentifier(BACKGROUND_FIELD, "id", PackageName);
    int titleField = Resources.getIdentifier(TITLE_FIELD, "id", PackageName);
    int textField = Resources.getIdentifier(TEXT_FIELD, "id", PackageName);
    int iconField = Resources.getIdentifier(ICON_FIELD, "id", PackageName);

    String smText = GetPushText(bundle);
    int iconResId = Context.getApplicationInfo().icon;

    RemoteViews smView = new RemoteViews(PackageName, layout);
    SetBgColor(smView, bundle, SM_BG_COLOR, bg);
    if (SmBgRequired)
    {
      // remote bg
      if (!UseDefaultBg)
      {
        SetBgByBitmap(smView, SmBgImage, bg);
      }
      else
      {
        SetBgByLocalImage(smView, bundle, SM_BG_LOCAL, bg, DEFAULT_PUSH_SM_BG);
      }
    }
    else
    {
      SetBgByLocalImage(smView, bundle, SM_BG_LOCAL, bg, null);
    }
    // display inner elements
    if (!CheckKeyEnabled(bundle, SM_DISABLE_ICON))
    {
      smView.setImageViewResource(iconField, iconResId);
    }
    else
    {
      SetVisible(smView, bundle, SM_DISABLE_ICON, iconField);
    }
    if (!CheckKeyEnabled(bundle, SM_DISABLE_TITLE))
    {
      String smTitle = title;
      if (bundle.containsKey(SM_TITLE_CONTENT))
      {
        String bundleSmTitle = bundle.getString(SM_TITLE_CONTENT);
        if (!bundleSmTitle.trim().isEmpty())
        {
          smTitle = bundleSmTitle;
        }
      }
      smView.setTextViewText(titleField, smTitle);
      SetTextColor(smView, bundle, SM_TITLE_COLOR, titleField);
      SetTextSize(smView, bundle, SM_TITLE_SIZE, titleField);
    }
    else
    {
      SetVisible(smView, bundle, SM_DISABLE_TITLE, titleField);
    }
    if (!CheckKeyEnabled(bundle, SM_DISABLE_TEXT))
    {
      smView.setTextViewText(textField, smText);
      SetTextColor(smView, bundle, SM_TEXT_COLOR, textField);
      SetTextSize(smView, bundle, SM_TEXT_SIZE, textField);
    }
    else
    {
      SetVisible(smView, bundle, SM_DISABLE_TEXT, textField);
    }
    mBuilder.setCustomContentView(smView);
    // Clears any custom heads-up view on the builder, so the small layout is not also used for
    // heads-up display.
    mBuilder.setCustomHeadsUpContentView(null);
  }

  /**
   * The small background is fetched before the large one. If the small download fails, the large
   * download is skipped but LgBgRequired is still set, so the large view takes its default
   * drawable. If only the large download fails, the bitmaps are cleared at the end, so the already
   * fetched small bitmap is discarded and both views use defaults.
   */
  private void DownloadBackgrounds(Bundle bundle)
  {
    // Example: "9" clamps to 5, "0" to 1, and a missing or non-numeric value gives 3.
    Downloader.MaxRetryCount = GetRetryCountFromBundle(bundle);
    Log.d(LOG_TAG, "ct." + DOWNLOAD_RETRY_COUNT_KEY + ": " + Downloader.MaxRetryCount);

    // SM bg
    if (CheckKeyEnabled(bundle, ENABLE_SM_LAYOUT))
    {
      if (bundle.containsKey(SM_BG_REMOTE))
      {
        String remotePic = GetStringFromBundle(bundle, SM_BG_REMOTE);
        if (remotePic != null)
        {
          SmBgRequired = true;
          SmBgImage = Downloader.Download(remotePic);
          if (SmBgImage == null)
          {
            UseDefaultBg = true;
          }
        }
      }
    }
    // LG bg
    if (CheckKeyEnabled(bundle, ENABLE_LG_LAYOUT))
    {
      if (bundle.containsKey(LG_BG_REMOTE))
      {
        String remotePic = GetStringFromBundle(bundle, LG_BG_REMOTE);
        if (remotePic != null)
        {
          LgBgRequired = true;
          if (!UseDefaultBg)
          {
            LgBgImage = Downloader.Download(remotePic);
            if (LgBgImage == null)
            {
              UseDefaultBg = true;
            }
          }
        }
      }
    }
    // Keeps the views consistent: either both use downloaded bitmaps or neither does.
    if (UseDefaultBg)
    {
      SmBgImage = null;
      LgBgImage = null;
    }
  }

  /**
   * Returns null for missing, blank or unparsable colors.
   */
  private Integer GetColor(Bundle bundle, String key)
  {
    String color = bundle.getString(key);
    if (color == null)
    {
      return null;
    }
    if (color.trim().isEmpty())
    {
      return null;
    }
    try
    {
      // Accepts "#RRGGBB", "#AARRGGBB" and the named colors Color knows; anything else throws
      // IllegalArgumentException, which is caught and logged.
      return Color.parseColor(color);
    }
    catch (Exception e)
    {
      Log.e(LOG_TAG, "Error parse color: " + color);
    }
    return null;
  }

  /**
   * Returns the first non-blank, trimmed value in the order message, wzrk_msg, nm; returns null
   * when all three are missing or blank.
   */
  private String GetPushText(Bundle bundle)
  {
    // message
    String messageText = GetStringFromBundle(bundle, CT_MESSAGE_TEXT_KEY);
    if (messageText != null)
    {
      return messageText;
    }
    // CT's wzrk_msg
    String wzrkMessage = GetStringFromBundle(bundle, CT_WIZARD_MESSAGE_KEY);
    if (wzrkMessage != null)
    {
      return wzrkMessage;
    }
    // CT's message
    return GetStringFromBundle(bundle, CT_NOTIFICATION_MESSAGE_KEY);
  }

  private int GetRetryCountFromBundle(Bundle bundle)
  {
    // getString yields null for a missing key and for a value stored under a non-string type, and
    // both give the default.
    String val = bundle.getString(DOWNLOAD_RETRY_COUNT_KEY);
    if (val == null)
    {
      return DEFAULT_DOWNLOAD_RETRY_COUNT;
    }
    int num;
    try
    {
      num = Integer.parseInt(val);
    }
    catch (NumberFormatException e)
    {
      return DEFAULT_DOWNLOAD_RETRY_COUNT;
    }
    // set limits
    if (num < 1)
    {
      return 1;
    }
    if (num > MAX_DOWNLOAD_RETRY_COUNT)
    {
      return MAX_DOWNLOAD_RETRY_COUNT;
    }

    return num;
  }

  /**
   * Normalizes bundle strings: the result is trimmed, and blank or missing values become null, so
   * callers only test for null.
   */
  private String GetStringFromBundle(Bundle bundle, String key)
  {
    String val = bundle.getString(key);
    if (val == null)
    {
      return null;
    }
    val = val.trim();
    if (val.isEmpty())
    {
      return null;
    }

    return val;
  }

  private void SetBgByBitmap(RemoteViews view, Bitmap bitmap, int bg)
  {
    // Invokes ImageView.setImageBitmap on the bg view through RemoteViews reflection.
    view.setBitmap(bg, "setImageBitmap", bitmap);
  }

  private void SetBgByLocalImage(RemoteViews view, Bundle bundle, String pictureKey, int bg, String defaultLocal)
  {
    String localPic;
    // The assignment inside the condition runs only when the key exists; a missing or blank value
    // falls back to defaultLocal.
    if (!bundle.containsKey(pictureKey) || (localPic = bundle.getString(pictureKey)).trim().isEmpty())
    {
      // fall back to default
      localPic = defaultLocal;
    }
    // With a null default, as in the no-remote case, an absent local key leaves the background
    // untouched.
    if (localPic == null || localPic.trim().isEmpty())
    {
      return;
    }
    SetViewLocalImage(view, localPic, defaultLocal, bg);
  }

  private void SetBgColor(RemoteViews view, Bundle bundle, String key, int bg)
  {
    if (!bundle.containsKey(key))
    {
      return;
    }

    Integer mBackgroundColor = GetColor(bundle, key);
    if (mBackgroundColor == null)
    {
      return;
    }

    view.setInt(bg, "setBackgroundColor", mBackgroundColor);
  }

  private void SetTextColor(RemoteViews view, Bundle bundle, String key, int field)
  {
    if (!bundle.containsKey(key))
    {
      return;
    }

    Integer mTextColor = GetColor(bundle, key);
    if (mTextColor == null)
    {
      return;
    }

    view.setInt(field, "setTextColor", mTextColor);
  }

  /**
   * Missing, blank or unparsable sizes keep the layout's own size; a parsed value goes to
   * TextView.setTextSize(float), which is in sp, so "14" gives 14sp.
   */
  private void SetTextSize(RemoteViews view, Bundle bundle, String key, int field)
  {
    if (!bundle.containsKey(key))
    {
      return; // default
    }

    String text_size = bundle.getString(key);
    if (text_size == null)
    {
      return; // default
    }
    if (text_size.trim().isEmpty())
    {
      return; // default
    }

    float mTextSize = 0f;
    try
    {
      mTextSize = Float.parseFloat(text_size);
    }
    catch (Exception e)
    {
      Log.e(LOG_TAG, "Error parse size: " + text_size);
      return; // default
    }

    view.setFloat(field, "setTextSize", mTextSize);
  }

  private void SetViewLocalImage(RemoteViews view, String localPicName, String defaultLocalPicName, int bg)
  {
    // Looks the name up as a drawable; if it is not found, it retries once with the default name,
    // when one is given.
    int resId = Resources.getIdentifier(localPicName, "drawable", PackageName);
    if (resId == 0)
    {
      Log.e(LOG_TAG, String.format("Local image %s not found - fall back to default %s", localPicName, defaultLocalPicName));
      if (defaultLocalPicName != null)
      {
        resId = Resources.getIdentifier(defaultLocalPicName, "drawable", PackageName); // use default
      }
    }
    if (resId != 0)
    {
      // setImageResource requires the bg view to be an ImageView-compatible view, as SetBgByBitmap
      // also does.
      view.setInt(bg, "setImageResource", resId);
    }
    else
    {
      Log.e(LOG_TAG, String.format("Default image %s not found", localPicName));
    }
  }

  /**
   * A value parsing as true makes the view GONE; any other non-blank text makes it VISIBLE; a
   * missing or blank value keeps the layout's setting.
   */
  private void SetVisible(RemoteViews view, Bundle bundle, String key, int field)
  {
    if (!bundle.containsKey(key))
    {
      return;
    }

    String visible = bundle.getString(key);
    if (visible == null)
    {
      return;
    }
    if (visible.trim().isEmpty())
    {
      return;
    }

    boolean isHidden = Boolean.parseBoolean(visible);
    view.setViewVisibility(field, isHidden ? View.GONE : View.VISIBLE);
  }

  public void Customize(
    NotificationCompat.Builder mBuilder,
    Context context,
    String title,
    Bundle bundle)
  {
    // Requests the platform default sound, vibration and lights for every notification, whatever
    // options the bundle holds.
    mBuilder.setDefaults(Notification.DEFAULT_ALL);

    Context = context;
    Resources = context.getResources();
    PackageName = Context.getPackageName();

    // The manager keeps state between calls, so the flags are reset here to stop a previous
    // notification's download result from leaking in.
    UseDefaultBg = false;
    SmBgRequired = false;
    LgBgRequired = false;
    boolean smLayout = CheckKeyEnabled(bundle, ENABLE_SM_LAYOUT);
    boolean lgLayout = CheckKeyEnabled(bundle, ENABLE_LG_LAYOUT);
    if (smLayout || lgLayout)
    {
      DownloadBackgrounds(bundle);

      // reset any previously set style
      mBuilder.setStyle(null);
    }

    // The small view is built before the large one; each is independent, and a disabled or missing
    // layout leaves that slot on the builder untouched.
    if (CheckKeyEnabled(bundle, ENABLE_SM_LAYOUT))
    {
      CustomizeSmallView(mBuilder, title, bundle);
    }
    if (CheckKeyEnabled(bundle, ENABLE_LG_LAYOUT))
    {
      CustomizeBigView(mBuilder, title, bundle);
    }

    // Drops the bitmaps so they are not held by the manager after the views have been built.
    SmBgImage = null;
    LgBgImage = null;
  }

}
