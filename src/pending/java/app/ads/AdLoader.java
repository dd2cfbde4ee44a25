/*
 * Wraps one zzbkd built from a Context and an AdConfig; load and canShow hand straight off to its
 * zza and zzb.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbkd;

public final class AdLoader {

    private final zzbkd adLoader;

    public AdLoader(Context context, AdConfig config) {
        this.adLoader = new zzbkd(context, config);
    }

    public void load() {
        this.adLoader.zza();
    }

    public boolean canShow(String adId) {
        return this.adLoader.zzb(adId);
    }
}
