/*
 * Identifies one cached bitmap by name, source type, source string, index and text settings. The
 * constructors reject a missing name or type and a TEXT key without options. equals and hashCode
 * cover all five fields, so equal keys reach the same cache entry.
 */
package com.midaza.gl.cache;

import com.midaza.gl.utils.StringUtils;

public class CacheKey {
    public final int index;
    public final String name;
    public final SourceType type;
    public final String source;
    public final TextOption textOption;

    public CacheKey(String name, SourceType type, String source, TextOption textCacheOption) {
        // Index defaults to -1; of the source types, only RESOURCE lookups read index.
        this(name,type,source,-1,textCacheOption);
    }

    public CacheKey(String name, SourceType type, String source, int index, TextOption textOption) {
        // An empty name fails the same way as a null one, with a NullPointerException.
        if(StringUtils.isEmpty(name)){
            throw new NullPointerException("name could not null !");
        }
        if(type == null){
            throw new NullPointerException("type could not null !");
        }
        if(type == SourceType.TEXT && textOption == null){
            throw new NullPointerException("type is text. textCacheOption not null !");
        }
        this.index = index;
        this.name = name;
        this.type = type;
        this.source = source;
        this.textOption = textOption;
    }

    public TextOption getTextOption() {
        return textOption;
    }

    public enum SourceType{
        RESOURCE,
        FILE,
        ASSETS,
        TEXT
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheKey)) return false;

        CacheKey cacheKey = (CacheKey) o;

        if (index != cacheKey.index) return false;
        if (!name.equals(cacheKey.name)) return false;
        if (type != cacheKey.type) return false;
        if (source != null ? !source.equals(cacheKey.source) : cacheKey.source != null)
            return false;
        // Text options compare by their own equals, which ignores the icon provider, so two TEXT
        // keys that differ only in their icon share one cached bitmap.
        return textOption != null ? textOption.equals(cacheKey.textOption) : cacheKey.textOption == null;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (textOption != null ? textOption.hashCode() : 0);
        return result;
    }
}
