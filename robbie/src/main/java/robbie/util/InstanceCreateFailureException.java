package robbie.util;

/**
 * インスタンスの作成に失敗した際に発生するExceptionです。
 *  {@link robbie.util.InstanceFactory}でインスタンスの作成に失敗した場合に発生させます。
 *
 */
public class InstanceCreateFailureException extends RuntimeException {

  /**
   * This value is fixed so that serialized instances stay readable after recompiling. Change it
   * only if the serialized form changes.
   */
  private static final long serialVersionUID = 2647176370307577233L;

  /**
   * Constructor
   */
  public InstanceCreateFailureException(){
    // none.
  }

  /**
   * Constructor
   * @param message メッセージ
   */
  public InstanceCreateFailureException(String message){
    super(message);
  }

  /**
   * Constructor
   * @param message メッセージ
   * @param cause 起因情報
   */
  public InstanceCreateFailureException(String message ,Throwable cause){
    super(message, cause);
  }

  /**
   * Constructor
   * @param cause 起因情報
   */
  public InstanceCreateFailureException(Throwable cause){
    super(cause);
  }

}
