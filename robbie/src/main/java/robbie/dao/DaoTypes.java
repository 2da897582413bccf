package robbie.dao;

import java.sql.Types;

/**
 * <p>
 * SQLの型名を{@link Types}の定数に変換するクラスです.
 * </p>
 * 
 */
public class DaoTypes {

    /**
     * DaoTypesのコンストラクタです.
     */
    private DaoTypes() { }

    /**
     * <p>
     * 型名({@link Types}の定数名、大文字小文字は区別しない)から型の値を取得します.
     * </p>
     * 
     * @param typeName 型名 (例: VARCHAR, INTEGER)
     * @return {@link Types}の値、型名がNULLの場合はNULL
     */
    public static Integer getSQLType(String typeName) {
        if (typeName == null) {
            return null;
        }
        try {
            return new Integer(Types.class.getField(typeName.trim().toUpperCase()).getInt(null));
        } catch (Exception ex) {
            throw new DaoSysException("型名が正しくありません. type=" + typeName, ex);
        }
    }
}
