/*
 * Two static methods take any ReadOperateRecord and return an Object; neither reads the record,
 * and both return null.
 */
package app.measurement.logger;

public final class OperateHelper {

    public static Object readOperateStart(ReadOperateRecord<?, ?> readOperateRecord) {
        return null;
    }

    public static Object readOperateStop(ReadOperateRecord<?, ?> unloadOperateRecord) {
        return null;
    }
}
