/*
 * Plain holder for one album's id, photo count and name.
 */
package com.lorrabex.facebookutil;

public class Album
{
	public String m_strAlbumId;
	public int m_nPhotoCnt;
	public String m_strAlbumName;
}
