package cn.garretix.navi.occlient;

/**
 * loaderEZP calls exactly one of these once the copy ends. onSucess receives the absolute file
 * path.
 */
public interface LoaderEZPLisener {
    //loader ezp to sdcard finish
    void onSucess(String path);
    void fail();
}
