package eu.alvavan.easyscan.utils;

import eu.alvavan.common.android.content.provider.cache.CacheFileProvider;

/**
 * Specialized {@link CacheFileProvider} to be used for storing the
 * gmail attachments
 *
 */
public class EasyScanCacheFileProvider extends CacheFileProvider {

    @Override
    public String getAuthority() {
        return "eu.alvavan.easyscan.gmailattach.provider";
    }

}
