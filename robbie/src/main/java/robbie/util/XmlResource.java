/*
 * Loads an XML root element through JdomXmlLoader, caches it, and reloads it when the file's
 * modification time advances. getInputStream looks the name up on the context class loader first,
 * then as a file path. When it ends with a FileInputStream, it records the path and timestamp that
 * isUpdated compares against. Documents opened only through URL#openStream are never reloaded.
 */
package robbie.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/** *************************************************************************
 * XML設定ファイル内容をキャッシュして
 * 定義XMLの読込を行うクラスです。
 * ファイル更新発生時に最新のXMLファイルを再読込します。
 *
 * ************************************************************************/
public class XmlResource implements Serializable {

  /** FOR serializable */
  private static final long serialVersionUID = 6287138104725067632L;

  /** このクラスのロガー */
  private static final Log LOG = LogFactory.getLog(XmlResource.class);

  /** XMLドキュメントのバリデーションを行うフラグです。 */
  protected boolean isValidate = false;

  /** 読込するXMLのファイルパス */
  protected String filepath = null;

  /** 読み込むファイル名。ContextClassLoaderのgetResource(String)で取得するURIです。 */
  protected String filename = null;

  /**  XMLファイルの最終更新日です。*/
  protected long lastModifiedTimestamp = 0L;

  /** XML定義情報のルート要素情報。 */
  protected Element ele = null;

  /**
   * コンストラクタです。
   * @param pFilename ファイル名
   * @param isValidate ドキュメントのバリデーションを行うかのフラグ
   */
  public XmlResource(String pFilename, boolean isValidate) {
    this.filename = pFilename;
    this.isValidate = isValidate;
    // getInputStream runs first, as the argument, so the stored timestamp comes from this same
    // opening and the first getRootElement call does not reload.
    this.ele = XmlResource.loadRootElemet(this.getInputStream(this.filename), this.isValidate);
  }

  /**
   * コンストラクタです。
   * @param pFilename ファイル名
   */
  public XmlResource(String pFilename) {
    this(pFilename, false);
  }

  /**
   * XML定義情報のルート要素情報を返します。<br>
   * @param pInputStream 入力ストリーム
   * @param isValidate ドキュメントのバリデーションを行うかのフラグ
   * @return XML定義情報のルート要素情報
   */
  public static Element loadRootElemet(InputStream pInputStream, boolean isValidate) {
    try {
      // Only parsing failures are wrapped here. Errors from opening the stream arise while the
      // argument is evaluated, before this try, and reach the caller unchanged.
      return JdomXmlLoader.load(pInputStream, isValidate);
    } catch (Exception ex) {
        throw new XmlResourceException("XMLファイルをロード中に例外を検出しました.", ex);
    }
  }

  /**
   * タイムスタンプを参照して指定されたファイルが更新されていた場合はtrueを返します。<br>
   * @return ファイルが更新された場合はtrue
   */
  public boolean isUpdated() {
    // filepath stays null when the document came from URL#openStream, so such documents count as
    // never changed.
    if (this.filepath == null) {
      return false;
    }
    // File#lastModified returns 0 for a missing file, so deleting the file never triggers a reload
    // and the cached element is kept.
    long nowLastModifiedTimestamp = new File(this.filepath).lastModified();
    // The test is strictly newer: a file replaced by one with an older or equal timestamp is not
    // reread.
    if (nowLastModifiedTimestamp > this.lastModifiedTimestamp) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer()
          .append("reload config file. filepath=")
          .append(this.filepath)
          .append(" これまでのタイムスタンプ = ")
          .append(new Date(this.lastModifiedTimestamp))
          .append(" 更新されたタイムスタンプ = ")
          .append(new Date(nowLastModifiedTimestamp))
          .append(" 制御ファイルをリロードする必要があります.")
          .toString()
        );
      }
      return true;
    }
    return false;
  }

  /**
   * ルート要素インスタンスを返します。<br>
   * ファイルが更新されていた場合は再読込してからルート要素を返します。<br>
   * @return ルート要素インスタンス
   */
  public Element getRootElement() {
    // ファイルの更新確認
    if (this.isUpdated()) {
      // Reopening goes through getInputStream, which stores the new timestamp, so later calls
      // return this element until the file changes again.
      this.ele = XmlResource.loadRootElemet(this.getInputStream(this.filename), this.isValidate);
    }
    return this.ele;
  }

  /**
   * ポリシーに従ってXMLファイルの読み込みを行います。<br>
   * <ol>
   *  <li>CLASSPATHを参照。→ FileInputStreamでの初期化を試行。</li>
   *  <li>CLASSPATHに存在しない場合。→ ファイルパスとして解決を試みる。</li>
   *  <li>FileInputStreamでの探索が失敗した場合。→URL#openStream()での初期化を試みる。</li>
   * </ol>
   * @param pFilename ファイルパス
   * @return InputStreaインスタンス
   */
  protected InputStream getInputStream(String pFilename) {

    if (pFilename == null || pFilename.length() == 0) {
      throw new IllegalArgumentException("パラメータfilenameがNULLか文字数が0です");
    }

    try {

      InputStream is      = null;
      String      filepath = null;
      // CLASSPATHをリソースとして検索
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      // A name found on the classpath wins over a file of the same name relative to the working
      // directory.
      URL         url   = loader.getResource(pFilename);

      if (url != null) {

        // CLASSPATHのファイルリソースを参照してファイルパスを取得して使用することにする。
        filepath = url.getFile();
        if (LOG.isDebugEnabled()) LOG.debug(new StringBuffer()
          .append(" CLASSPATHを検索してURLインスタンスが作成できました. filename=")
          .append(pFilename)
          .append(" このURLインスタンスのgetFile()を使用してFileInputStreamを作成します. filepath=")
          .append(filepath)
          .toString()
        );

        // url.getFile is a usable path only for plain file URLs. For a resource inside a jar, or a
        // path with escaped characters, this FileInputStream fails and the URL stream is used,
        // which leaves the timestamp unrecorded.
        try {
          // CLASSPATHからFileInputStreamを作成してみる。
          is = new FileInputStream(filepath);
        } catch (FileNotFoundException ex) {
          // URLからOpenStreamしてみる。
          if (LOG.isDebugEnabled()) LOG.debug(new StringBuffer()
            .append(" FileInputStreamの作成に失敗しました. filepath=")
            .append(filepath)
            .append(" URL#openStream()からInputStreamを作成して初期化を行います. ")
            .append(" ただし、この場合ファイルスタンプを確認して定義情報のリロードは行いません。.")
            .toString()
          );
          is = url.openStream();
        }

      } else {

        // 存在しなければファイル名として検索する。
        filepath = pFilename;
        if (LOG.isDebugEnabled()) LOG.debug(new StringBuffer()
          .append(" CLASSPATHを検索しましたがファイルが見つかりませんでした. filename=")
          .append(pFilename)
          .append(" をファイルのPATHとしてFileInputStreamを作成します.")
          .toString()
        );
        is = new FileInputStream(pFilename);

      }

      // タイムスタンプの収集
      if (is instanceof FileInputStream) {
        // The local filepath is copied to the field only for file streams; otherwise the field
        // keeps its previous value.
        this.filepath = filepath;
        this.lastModifiedTimestamp = new File(filepath).lastModified();
      }
      return new BufferedInputStream(is);

    } catch (FileNotFoundException ex) {
        LOG.error(new StringBuffer()
              .append("ファイルが見つかりませんでした. filepath = ")
              .append(pFilename)
              .toString()
              , ex
        );
        throw new XmlResourceException(new StringBuffer()
              .append("file not found. filepath = ")
              .append(pFilename)
              .toString()
              , ex)
        ;
    } catch (IOException ex) {
        // Failures of URL#openStream other than a missing file land here and are logged and
        // wrapped with the same message as a missing file.
        LOG.error(new StringBuffer()
              .append("ファイルが見つかりませんでした. filepath = ")
              .append(pFilename)
              .toString()
              , ex
        );
        throw new XmlResourceException(new StringBuffer()
              .append("file not found. filepath = ")
              .append(pFilename)
              .toString()
              , ex)
        ;
    }

  }

}
