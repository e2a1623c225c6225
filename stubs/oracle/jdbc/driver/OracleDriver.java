/*
 * Stand-in for the database's own JDBC driver, which the agents load by name. It hands each
 * connection on to H2, and turns the agents' ALTER SESSION statements into H2 session variables.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for "jdbc:oracle:thin:@" URLs whose rest names an H2 database, such as
 * "mem:docs" or "./data/docs".
 */
public class OracleDriver implements Driver
{
  private static final String URL_PREFIX = "jdbc:oracle:thin:@";

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException se)
    {
      throw new ExceptionInInitializerError(se);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
    {
      return null;
    }
    Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + url.substring(URL_PREFIX.length()), info);
    return (Connection) wrap(h2, Connection.class);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(URL_PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * Wraps a Connection or Statement so that "ALTER SESSION SET name = value" runs as H2's
   * "SET @name = value", and the Statements that a Connection creates are wrapped too.
   */
  private static Object wrap(Object target, Class<?> type)
  {
    InvocationHandler handler = (proxy, method, args) ->
    {
      if (args != null && args.length > 0 && args[0] instanceof String)
      {
        args[0] = ((String) args[0]).replaceFirst("(?is)^\\s*ALTER\\s+SESSION\\s+SET\\s+(\\w+)\\s*=", "SET @$1 =");
      }
      Object result;
      try
      {
        result = method.invoke(target, args);
      }
      catch (InvocationTargetException ite)
      {
        throw ite.getCause();
      }
      return method.getReturnType() == Statement.class ? wrap(result, Statement.class) : result;
    };
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
  }
}
