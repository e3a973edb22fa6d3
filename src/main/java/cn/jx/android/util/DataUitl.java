package cn.jx.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 数据工具
 */
public class DataUitl {

    /**
     * 通过序列化深拷贝 List（元素需实现 Serializable）
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Both the list and its elements must be Serializable, or NotSerializableException is
        // thrown.
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
        // Unchecked cast; the result list has the same class as src.
        return (List<T>) in.readObject();
    }
}
