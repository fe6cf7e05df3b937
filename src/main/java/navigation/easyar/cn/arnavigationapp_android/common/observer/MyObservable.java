/*
 * Process-wide Observable reached through a lazily created single instance; notifyChange pushes an
 * ObservBean to the registered observers.
 */
package navigation.easyar.cn.arnavigationapp_android.common.observer;

import java.util.Observable;

public class MyObservable extends Observable {
    private static MyObservable instance;
    public static  MyObservable getInstance(){
        if(instance == null){
            instance = new MyObservable();
        }
        return instance;
    }

    public void notifyChange(ObservBean bean){
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first.
        setChanged();
        notifyObservers(bean);
    }
}
