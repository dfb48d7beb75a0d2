/*
 * Wraps an existing Resources so that text lookups follow the current user's language setting,
 * while every other resource comes unchanged from the wrapped object. Four methods, getText(id),
 * getText(id, def) and both getString forms, fetch the user from SettingProvider on each call.
 * When a user exists, they pass the wrapped resources, the user's language type and the id to
 * IndividuationManager; with no user they fall back to the wrapped object. All other overrides,
 * plurals and arrays included, forward straight to wrapped, so the language choice does not reach
 * them. Inherited state is built from base's assets, metrics and configuration, but configuration
 * reads and updates go to wrapped.
 */
package com.cybezo.base.wrapper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnyRes;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.FractionRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.RawRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cybezo.base.IndividuationManager;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 包装 Resources，按当前用户的语言设置返回文本资源
 */

public class CybezoResourcesWrapper extends Resources {
    /**
     * Every override reads from this object rather than from the inherited Resources state.
     */
    private @NonNull
    final Resources wrapped;
    /**
     * Used only to look up the current user for the four language-aware text methods.
     */
    private Context context;


    /**
     * super() needs assets, metrics and configuration, and taking them from base makes the
     * inherited state match the wrapped object when the wrapper is built.
     */
    public CybezoResourcesWrapper(Context context, @NonNull Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.context = context;
        this.wrapped = base;
    }


    /**
     * The user is looked up on every call, not cached, so the result depends on what
     * SettingProvider returns at call time and the wrapper needs no rebuild.
     */
    @NonNull
    @Override
    public CharSequence getText(@StringRes int id) throws NotFoundException {
        UserInfo user = SettingProvider.getContact(context);
        if (user != null) {
            return IndividuationManager.getText(wrapped, user.getLanguageType(), id);
        } else {
            return wrapped.getText(id);
        }
    }

    /**
     * Plurals skip the language choice and always come from wrapped in its own configuration.
     */
    @NonNull
    @Override
    public CharSequence getQuantityText(@PluralsRes int id, int quantity)
            throws NotFoundException {
        return wrapped.getQuantityText(id, quantity);
    }

    /**
     * Uses the same per-call user check as getText; only the return type differs.
     */
    @NonNull
    @Override
    public String getString(@StringRes int id) throws NotFoundException {
        UserInfo user = SettingProvider.getContact(context);
        if (user != null) {
            return IndividuationManager.getString(wrapped, user.getLanguageType(), id);
        } else {
            return wrapped.getString(id);
        }
    }

    /**
     * With a user present, the format arguments go to IndividuationManager along with the id, so
     * formatting is done there.
     */
    @NonNull
    @Override
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        UserInfo user = SettingProvider.getContact(context);
        if (user != null) {
            return IndividuationManager.getString(wrapped, user.getLanguageType(), id, formatArgs);
        } else {
            return wrapped.getString(id, formatArgs);
        }
    }

    /**
     * Like getQuantityText, both quantity string forms ignore the user's language.
     */
    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) throws NotFoundException {
        return wrapped.getQuantityString(id, quantity, formatArgs);
    }

    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity) throws NotFoundException {
        return wrapped.getQuantityString(id, quantity);
    }

    /**
     * Unlike the other text lookups, a null result from IndividuationManager is replaced by def.
     * For example, if it yields null for id, the caller gets def back. With no user,
     * wrapped.getText(id, def) supplies the default itself.
     */
    @Override
    public CharSequence getText(@StringRes int id, CharSequence def) {
        UserInfo user = SettingProvider.getContact(context);
        if (user != null) {
            CharSequence result = IndividuationManager.getText(wrapped, user.getLanguageType(), id);
            if (result == null) return def;
            else return result;
        } else {
            return wrapped.getText(id, def);
        }
    }

    /**
     * Arrays come from wrapped in its configured locale; only single texts and strings switch
     * language.
     */
    @NonNull
    @Override
    public CharSequence[] getTextArray(@ArrayRes int id) throws NotFoundException {
        return wrapped.getTextArray(id);
    }

    @NonNull
    @Override
    public String[] getStringArray(@ArrayRes int id)
            throws NotFoundException {
        return wrapped.getStringArray(id);
    }

    @NonNull
    @Override
    public int[] getIntArray(@ArrayRes int id) throws NotFoundException {
        return wrapped.getIntArray(id);
    }

    @NonNull
    @Override
    public TypedArray obtainTypedArray(@ArrayRes int id)
            throws NotFoundException {
        return wrapped.obtainTypedArray(id);
    }

    /**
     * Dimension, drawable, colour and the other non-text lookups from here on delegate to wrapped
     * unchanged.
     */
    @Override
    public float getDimension(@DimenRes int id) throws NotFoundException {
        return wrapped.getDimension(id);
    }

    @Override
    public int getDimensionPixelOffset(@DimenRes int id) throws NotFoundException {
        return wrapped.getDimensionPixelOffset(id);
    }

    @Override
    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        return wrapped.getDimensionPixelSize(id);
    }

    @Override
    public float getFraction(@FractionRes int id, int base, int pbase) {
        return wrapped.getFraction(id, base, pbase);
    }

    @Override
    public Drawable getDrawable(@DrawableRes int id) throws NotFoundException {
        return wrapped.getDrawable(id);
    }

    /**
     * The wrapped overload is not available below the API level named in RequiresApi, so callers
     * must check the level first.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        return wrapped.getDrawable(id, theme);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public Drawable getDrawableForDensity(@DrawableRes int id, int density) throws NotFoundException {
        return wrapped.getDrawableForDensity(id, density);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        return wrapped.getDrawableForDensity(id, density, theme);
    }

    @Override
    public Movie getMovie(@RawRes int id) throws NotFoundException {
        return wrapped.getMovie(id);
    }

    @Override
    public int getColor(@ColorRes int id) throws NotFoundException {
        return wrapped.getColor(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int getColor(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        return wrapped.getColor(id, theme);
    }

    @Nullable
    @Override
    public ColorStateList getColorStateList(@ColorRes int id) throws NotFoundException {
        return wrapped.getColorStateList(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public ColorStateList getColorStateList(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        return wrapped.getColorStateList(id, theme);
    }

    @Override
    public boolean getBoolean(@BoolRes int id) throws NotFoundException {
        return wrapped.getBoolean(id);
    }

    @Override
    public int getInteger(@IntegerRes int id) throws NotFoundException {
        return wrapped.getInteger(id);
    }

    @Override
    public XmlResourceParser getLayout(@LayoutRes int id) throws NotFoundException {
        return wrapped.getLayout(id);
    }

    @Override
    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        return wrapped.getAnimation(id);
    }

    @Override
    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        return wrapped.getXml(id);
    }

    @Override
    public InputStream openRawResource(@RawRes int id) throws NotFoundException {
        return wrapped.openRawResource(id);
    }

    @Override
    public InputStream openRawResource(@RawRes int id, TypedValue value) throws NotFoundException {
        return wrapped.openRawResource(id, value);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(@RawRes int id) throws NotFoundException {
        return wrapped.openRawResourceFd(id);
    }

    @Override
    public void getValue(@AnyRes int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // Fills outValue in place and returns nothing.
        wrapped.getValue(id, outValue, resolveRefs);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void getValueForDensity(@AnyRes int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        wrapped.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        wrapped.getValue(name, outValue, resolveRefs);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        return wrapped.obtainAttributes(set, attrs);
    }

    /**
     * Forwards only to wrapped and does not call super.updateConfiguration. The inherited state
     * keeps the values it had at construction, while getConfiguration and getDisplayMetrics, which
     * read wrapped, report the update.
     */
    @Override
    @Deprecated
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // 父类构造函数中会先调用此方法，此时 wrapped 尚未赋值
        if (wrapped != null)
            wrapped.updateConfiguration(config, metrics);
    }

    /**
     * Reads wrapped rather than inherited state, so it shows changes made through
     * updateConfiguration.
     */
    @Override
    public DisplayMetrics getDisplayMetrics() {
        return wrapped.getDisplayMetrics();
    }

    @Override
    public Configuration getConfiguration() {
        return wrapped.getConfiguration();
    }

    /**
     * Name and identifier lookups go to wrapped, the same source the id-based getters use.
     */
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        return wrapped.getIdentifier(name, defType, defPackage);
    }

    @Override
    public String getResourceName(@AnyRes int resid) throws NotFoundException {
        return wrapped.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(@AnyRes int resid) throws NotFoundException {
        return wrapped.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(@AnyRes int resid) throws NotFoundException {
        return wrapped.getResourceTypeName(resid);
    }

    @Override
    public String getResourceEntryName(@AnyRes int resid) throws NotFoundException {
        return wrapped.getResourceEntryName(resid);
    }

    /**
     * Bundle parsing from XML is delegated too, and wrapped fills outBundle.
     */
    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        wrapped.parseBundleExtras(parser, outBundle);
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        wrapped.parseBundleExtra(tagName, attrs, outBundle);
    }
}
