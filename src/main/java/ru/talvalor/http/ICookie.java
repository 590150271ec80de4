package ru.talvalor.http;

import java.util.Set;

/**
 * The accessors of java.net.HttpCookie as an interface. Extending Comparable requires
 * implementations to define an ordering over cookies. Sorted collections of ICookie depend on that
 * ordering and expect it to agree with equals.
 */
public interface ICookie extends Comparable<ICookie>
{
	/**
	 * Returns the name of this {@code HttpCookie}.
	 *
     * @return the name of this {@code HttpCookie}.
	 */
	public String getName();
	
	/**
	 * Returns the value of this {@code HttpCookie}.
	 *
     * @return the value of this {@code HttpCookie}
	 */
	public String getValue();
	
	/**
	 * Sets the value of this {@code HttpCookie}.
	 * <p>
	 * According to RFC 2965, the value can be omitted. That
	 * is, {@code HttpCookie} can be like: name without value and without equal
	 * sign; name without value but with equal sign; name with empty value and
	 * with equal sign.
	 *
     * @param newValue the new value to set. Could also be a {@code null} immediately followed
     *                 by an equal sign.
     */
	public void setValue(String newValue);
	
	/**
	 * Returns the domain of this {@code HttpCookie}.
	 *
     * @return the domain of this {@code HttpCookie}.
     */
	public String getDomain();
	
	/**
	 * Sets the domain of this {@code HttpCookie}.
	 *
     * @param pattern the domain pattern.
     */
	public void setDomain(String pattern);
	/**
	 * Returns the path of this {@code HttpCookie}.
	 *
     * @return the path of this {@code HttpCookie}.
     */
	public String getPath();
	
	/**
	 * Sets the path of this {@code HttpCookie}.
	 *
     * @param newPath the path to set.
     */
	public void setPath(String newPath);
	
	/**
	 * Returns the comment of this {@code HttpCookie}, which describes the
	 * purpose of this cookie.
	 *
     * @return the comment of this {@code HttpCookie}, which describes the
     *         purpose of this cookie.
	 */
	public String getComment();
	
	/**
	 * Sets the comment of this {@code HttpCookie}, which describes the
	 * purpose of this cookie.
	 *
     * @param purpose the comment of this {@code HttpCookie}
     */
	public void setComment(String purpose);
	
	/**
	 * Returns the "max-age" attribute of this {@code HttpCookie}.
	 * <p/>
	 * <p> By default, {@code -1} is returned, which indicates
	 * that the cookie will persist until browser shutdown.
	 *
     * @return the "max-age" attribute of this {@code HttpCookie}.
	 */
	public int getMaxAge();
	
	/**
	 * Sets the "max-age" attribute of this {@code HttpCookie}.
	 * <p> A positive value indicates that the cookie will expire
	 * after that many seconds have passed. Note that the value is
	 * the <i>maximum</i> age when the cookie will expire, not the cookie's
	 * current age.
	 * <p/>
	 * <p> A negative value means that the cookie is not stored persistently
	 * and will be deleted when the Web browser exits. A zero value causes the
	 * cookie to be deleted.
	 *
     * @param deltaSeconds the max age of this {@code HttpCookie} in seconds.
     */
	public void setMaxAge(int deltaSeconds);
	
	/**
	 * Returns the version (as specified in RFC 2965) of the cookie.
	 *
     * @return the version of the cookie.
	 */
	public int getVersion();
	
	/**
	 * Sets the version of this {@code HttpCookie}.
	 *
     * @param v version to set. It should be either 0 or 1 according to
     *          RFC2965
     */
	public void setVersion(int v);
	
	/**
	 * Returns whether this {@code HttpCookie} should be sent only
	 * over secure means such as SSL.
	 *
     * @return whether this {@code HttpCookie} is send only
     *         over secure channel.
	 */
	public boolean isSecure();
	
	/**
	 * Specify whether this {@code HttpCookie} should be sent only
	 * over secure means such as SSL.
	 *
     * @param flag specify whether this {@code HttpCookie} should be sent
     *             only over a secure transport
     */
	public void setSecure(boolean flag);
	
	/**
	 * Returns whether this {@code HttpCookie} is restricted
	 * to a non-script access, such as HTTP.
	 *
     * @return whether this {@code HttpCookie} is restricted
     *         to web browser access.
     */
	public boolean isHttpOnly();
	
	/**
	 * Specifies whether this {@code HttpCookie} is restricted
	 * to a non-script access, such as HTTP.
	 *
     * @param httpOnly whether to restrict this {@code HttpCookie} to HTTP
     *                 only
     */
	public void setHttpOnly(boolean httpOnly);
	
	/**
	 * Returns the comment url of this {@code HttpCookie}. A comment url provides detailed
	 * information about the purpose of this cookie.
	 *
	 * @return the comment url of this {@code HttpCookie}.
	 * @see #setCommentUrl(java.lang.String)
	 */
	public String getCommentUrl();
	
	/**
	 * Specify the comment url of this {@code HttpCookie} that describes the purpose of this
     * cookie. This attribute is new in RFC 2965.
	 *
     * @param commentUrl the comment url.
     */
	public void setCommentUrl(String commentUrl);
	
	/**
	 * Returns whether this {@code HttpCookie} expires at the end of the session.
	 * <p>
	 * RFC 2965 specifies a 'Discard' attribute.
	 *
     * @return {@code true} if this {@code HttpCookie} expires at the
     *         end of the session, {@code false} otherwise.
     */
	public boolean isDiscard();
	
	/**
	 * Set the discard attribute of this {@code HttpCookie}. Discarding a cookie means
	 * expiring at the end of the session
	 *
     * @param discard whether to discard the cookie.
     */
	public void setDiscard(boolean discard);
	
	/**
	 * Returns the ports of this {@code HttpCookie} can be sent or discarded (if port list was
	 * specified as "Discard").
	 *
     * @return a list of the ports accepted by this {@code HttpCookie}.
     */
	public Set<Integer> getPorts();
	
	/**
	 * Sets the port list of this {@code HttpCookie} always sent to.
	 *
     * @param ports the port list to set.
     */
	public void setPorts(int... ports);
	
	/**
	 * Sets the port list of this {@code HttpCookie} always sent to.
	 *
     * @param ports the port list to set.
     */
	public void setPorts(Iterable<Integer> ports);
}
