/*
 * Unchecked exception that the DAO factories and queries throw for missing or invalid XML
 * definitions, with constructors for a message, a cause or both.
 */
package robbie.dao.x;

/**
 * XDaoに関する runtime exception
 */
public class XDaoException
    extends RuntimeException {
	private static final long serialVersionUID = 2123610468776684359L;

  public XDaoException() {
    super();
  }

  public XDaoException(String msg) {
    super(msg);
  }
  
  public XDaoException(String msg, Throwable cause) {
    super(msg, cause);
  }
  
  public XDaoException(Throwable cause) {
    super(cause);
  }
}
