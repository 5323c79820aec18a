/*
 * Carries one dispatch's data to every listener; stopped is package-visible so ULEventDispatcher
 * can end the dispatch after a callback sets it.
 */
package cn.norrovia.events;

/**
 * 事件对象，携带事件数据
 */
public class ULEvent {
    public Object data;
    boolean stopped = false;

    public ULEvent(Object data) {
        this.data = data;
    }

    /**
     * 阻止后续监听者收到本事件
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent e);
    }
}
