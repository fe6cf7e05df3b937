/*
 * Builds paths for the AR package's files under one root directory.
 */
package navigation.easyar.cn.arnavigationapp_android.common.util.ar;

import java.io.File;

/**
 * Resolves the AR package's file names under the user directory. The root is shared by every
 * instance, so a new UserFileSystem resolves against the root the player was given.
 */
public class UserFileSystem {
    private static String userRootDir = "";

    public void setUserRootDir(String dir) {
        // This writes the static field, so every instance resolves against the new root, including
        // instances made earlier.
        userRootDir = dir;
    }

    public String getFileUserPath(String path) {
        return new File(userRootDir, path).getPath();
    }
}
