/*
 * Supplies map tile URLs to the AMap 2D tile layer. Each tile's column, row and zoom level are
 * filled into a fixed address template, together with a language code chosen from the language
 * field. The no-argument constructor gives 256-pixel tiles in Chinese; the three-argument one
 * takes the size and language.
 */
package com.selvetix.htkjtrip.model.dto;

import com.amap.api.maps2d.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class GoogleTileProvider extends UrlTileProvider {

    private static final String googleTileUrl = "http://mt2.google.cn/vt/lyrs=m@167000000&hl=%s&gl=cn&x=%d&y=%d&z=%d&s=Galil";
    public static final int LANG_CN = 0;
    public static final int LANG_EN = 1;

    private int language = 0;
    private int width;
    private int height;

    /**
     * Default tiles are 256 by 256.
     */
    public GoogleTileProvider() {
        super(256, 256);
        this.width = 256;
        this.height = 256;
    }

    @Override
    public int getTileHeight() {
        return width;
    }

    /**
     * The language is not checked; any value other than LANG_EN falls back to Chinese in
     * getTileUrl.
     */
    public GoogleTileProvider(int width, int height, int language) {
        super(width, height);
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            String lang;
            switch (language) {
                case LANG_CN:
                    lang = "zh-CN";
                    break;

                case LANG_EN:
                    lang = "en";
                    break;

                default:
                    lang = "zh-CN";
                    break;
            }
            // For example, language LANG_EN with x 3, y 5 and zoom 4 fills hl=en and x=3&y=5&z=4
            // into the template.
            return new URL(String.format(googleTileUrl, lang, x, y, zoom));
        } catch (MalformedURLException ex) {
            // A malformed URL yields null rather than an exception.
            return null;
        }
    }

    @Override
    public int getTileWidth() {
        return height;
    }
}
