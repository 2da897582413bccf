package robbie.dao;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * データベースアクセス情報をパッケージングするクラスです.
 * </p>
 * 
 * <p>
 * データベースアクセス時の実行条件はあらかじめこのクラスにパッケージングされ、DAOとの情報やりとりに
 * 利用されます。
 * </p>
 * 
 */
public interface Query extends Serializable {

    /**
     * <p>
     * SQL実行パラメータを格納したリストを取得します.
     * </p>
     * 
     * @return SQL実行パラメータを格納したリスト
     */
    List getBindParametersMapList();
    
    /**
     * <p>
     * SQL文字列を取得します.
     * </p>
     * 
     * @return SQL文字列
     */
    String getSQLString();
    
    /**
     * <p>
     * 戻り値の型を取得します.
     * </p>
     * 
     * <p>
     * 主に不特定型を返すDAOはSQLを実行した結果、Object等で抽象化されるため
     * 戻り値の型を利用者が取得出来たほうが良いと考えたためです。
     * </p>
     * 
     * @return 戻り値の型
     */
    Class getResultClass();

    /**
     * <p>
     * プロパティから設定を読み込む{@link #configure}メソッドを実装します.
     * </p>
     * 
     * <p>
     * 設定されたパラメータから値を読み込みメンバを設定します。
     * </p>
     */
    void configure();
}
