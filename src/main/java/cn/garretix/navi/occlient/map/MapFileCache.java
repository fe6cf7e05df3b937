/*
 * Indexes downloaded map files in a fixed folder on external storage by splitting each file name
 * into a modified part and a contentId part. The three lists are filled together in loadFiles, so
 * index i in each describes the same file. Lookups take a name in the same "modified+contentId"
 * form, find the matching index and return the stored absolute path.
 */
package cn.garretix.navi.occlient.map;

import cn.garretix.navi.occlient.OCUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MapFileCache {
    private static MapFileCache instance;
    private List<String> paths = new ArrayList();
    private List<String> contentIds = new ArrayList();
    private List<String> modifiedTimes = new ArrayList();

    private MapFileCache() {
        this.loadFiles();
    }

    /**
     * Builds a new instance on every call, so the folder is listed again and the static field
     * holds the latest scan.
     */
    public static MapFileCache getInstance() {
        instance = new MapFileCache();
        return instance;
    }

    /**
     * Returns the full path inside the maps folder after asking OCUtil to touch it, or null if
     * that throws.
     */
    public static String cachePathFor(String filename) {
        try {
            String path = "/sdcard/garretix3d/occlient/armaps/".concat(filename);
            OCUtil.getInstent().touchFile(path);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // File names have the form "modified+contentId"
    private void loadFiles() {
        String mapsFolder = "/sdcard/garretix3d/occlient/armaps/";
        File baseFolder = new File(mapsFolder);
        File[] fileArray = baseFolder.listFiles();
        if (fileArray != null) {
            for(int i = 0; i < fileArray.length; ++i) {
                this.paths.add(fileArray[i].getAbsolutePath());
                // For a name such as "42+m7.ezp" this gives modified "42" and contentId "m7.ezp";
                // a name with no "+" makes index 1 out of range and the constructor throws.
                String[] mapParams = fileArray[i].getName().split("\\+");
                this.contentIds.add(mapParams[1]);
                this.modifiedTimes.add(mapParams[0]);
            }
        }

    }

    /**
     * A file counts as cached only if the contentId matches and the modified part is equal too.
     * Every file with that contentId is compared.
     */
    public final boolean isCached(String targetEzpName) {
        String[] targetNameComponents = targetEzpName.split("\\+");
        int index = this.indexOfCached(targetNameComponents);
        if (index >= 0) {
            String modifiedOfArCachedMap = this.modifiedTimes.get(index);
            String modifiedOfArReceivedMap = targetNameComponents[0];
            return modifiedOfArCachedMap.equals(modifiedOfArReceivedMap);
        } else {
            return false;
        }
    }

    private int indexOfCached(String[] components) {
        for (int i = 0; i < this.contentIds.size(); ++i) {
            if (this.contentIds.get(i).equals(components[1])
                    && this.modifiedTimes.get(i).equals(components[0])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the path of the first file whose two name parts both match, or null when none does.
     */
    public final String getCachedPath(String targetEzpName) {
        if (this.isCached(targetEzpName)) {
            String[] mapParams = targetEzpName.split("\\+");
            int index = this.indexOfCached(mapParams);
            return this.paths.get(index);
        } else {
            return null;
        }
    }
}
