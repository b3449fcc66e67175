package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens schemas and documents from a local file or from a URL.
 */
public class SchemaLoader
{
    /**
     * Open a local file.
     * @param location A file path or a file: URL.
     * @return The stream of the file.
     * @throws MappingException
     */
    public static InputStream loadLocal(String location) throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaLoader.loadLocal()");
        try
        {
            InputStream stream;
            if (location.startsWith("file:"))
                stream = new URL(location).openStream();
            else
                stream = new FileInputStream(location);
            DriverResources.logger.debug("Exiting SchemaLoader.loadLocal()");
            return stream;
        }
        catch (IOException e)
        {
            DriverResources.logger.debug("Exiting SchemaLoader.loadLocal()");
            throw new MappingException(DbError.DbErr_InvalidArgument, "FileNotFound", e);
        }
    }

    /**
     * Open a URL (http, https or file), with Basic authentication when user is not null.
     * @throws MappingException
     */
    public static InputStream load(String url, String user, String password) throws MappingException
    {
        return load(url, user, password, 0L);
    }

    /**
     * Open a URL, with Basic authentication when user is not null.
     * @param timeout The connect and read timeout in milliseconds, 0 for none.
     * @throws MappingException
     */
    static InputStream load(String url, String user, String password, long timeout) throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaLoader.load()");
        try
        {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout((int) timeout);
            conn.setReadTimeout((int) timeout);
            if (user != null)
            {
                String auth = user + ":" + (password == null ? "" : password);
                conn.setRequestProperty("Authorization", "Basic " + Base64Encoder.encodeBase64(auth.getBytes("UTF-8")));
            }
            InputStream stream = conn.getInputStream();
            DriverResources.logger.debug("Exiting SchemaLoader.load()");
            return stream;
        }
        catch (IOException e)
        {
            DriverResources.logger.debug("Exiting SchemaLoader.load()");
            throw new MappingException(DbError.DbErr_InvalidArgument, "OpenStreamFailed", e);
        }
    }
}
