/*
 * Process-wide holder of the current outdoor and indoor positions, created lazily with
 * double-checked locking; the volatile instance field lets the unsynchronized first check see a
 * fully built holder.
 */
package cn.garretix.navi;

public class PositionHolder {

    private static volatile PositionHolder instance = null;

    public OutdoorPosition currentOutdoorPosition;
    public IndoorPosition currentIndoorPosition;


    private PositionHolder(){
        currentOutdoorPosition = new OutdoorPosition();
        currentIndoorPosition = new IndoorPosition();
    }

    public static PositionHolder getInstance(){
        if(instance == null){
            synchronized (PositionHolder.class){
                if(instance==null){
                    instance = new PositionHolder();
                }
            }
        }
        return instance;
    }



}
