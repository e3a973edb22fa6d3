package cn.jx.android.net.retrofit;

import io.reactivex.annotations.NonNull;

public class ResultKey {

    /**
     * 这里可以根据 各个项目的 json 结构也自己约定一下 data_key
     * state_key   msg_key  用于分别获得 返回数据 ， 返回结果状态值，以及信息
     */
    public String data_key;
    public String state_key;
    public String msg_key;
    /**
     * Value of state_key that marks success. Every other value makes the converter throw
     * ServerException.
     */
    public int STATE_SUCCESS;

    /**
     * Subclasses override crteat to supply the keys. setResultKeyFactory calls it once.
     */
    public static abstract class Factory {
        @NonNull
        public ResultKey crteat() {
            return null;
        }
    }

}
