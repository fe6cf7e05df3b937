/*
 * Wraps one event as an id and a value, both fixed at construction, plus a key that stays null
 * until setKey is called. IndoorNaviActivity uses the key to tag download progress with a map id.
 */
package navigation.easyar.cn.arnavigationapp_android.common.observer;

/**
 * One event passed through MyObservable: an ObservEnum id, its value and an optional key.
 */
public class ObservBean<T> {
    private int id;
    private T value;
    private String key;

    public ObservBean(int id, T value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
