/*
 * Answers a GET or POST with the XML for one advertisement for a user, or an empty Advertisement
 * element when there is nothing to show. The ad id and login name come from the body when present,
 * with the query parameters "id" and "u" as fallbacks. A hit is recorded when the ad exists and
 * ads are enabled for the user. When the ad has a tracking URL, a click URL pointing at the
 * tracking request is built and passed to writeAd.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.obs.AdInfo;
import com.ixdaria.obs.AdManager;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserNotFoundException;
import com.ixdaria.obs.www.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * Implementation of GetNextAdInfoRqt request.
 */
public class GetNextAdInfoRqt
    extends ObcRequest
{
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        doPost(request, response);
    }

    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        // XML is set first because every path, including the failure paths, writes an XML element.
        response.setContentType("text/xml");

        OutputStream os = null;
        Writer writer = null;
        try
        {
            // The output buffer is 4 * 8 * 1024 = 32768 bytes.
            os = new BufferedOutputStream(response.getOutputStream(), 4 * 8 * 1024);

            writer = new OutputStreamWriter(os, "UTF8");

            ObcRequest.Param param = new ObcRequest.Param();
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(request.getInputStream());

                param.parse(is);
            }
            catch (RequestException e)
            {
                // values missing from the body are taken from the query parameters below
            }
            catch (Exception e)
            {
                // Any other parse failure is logged and answered with the empty element.
                ServerContext.getLogger().logError("[GetNextAdInfoRqt.doPost]", e, "", "");
                if (is != null)
                {
                    is.close();
                }
                writer.write("<Advertisement id=\"\" />");
                return;
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
            }
            // The body value wins, and the query parameter is read only when the body gave null.
            String adId = param.getValue("ID");

            if (adId == null)
            {
                adId = request.getParameter("id");
            }

            String name = param.getValue("LOGIN_NAME");

            if (name == null)
            {
                name = request.getParameter("u");
            }

            String server = resolveServerName(request, param);
            String userKey = AccessController.resolveUserId(name, server);

            BackupSetManager bsm = ServerContext.getBackupSetManager();

            ObsUser user;

            try
            {
                // The owner is passed as an empty string; an unknown user gets the empty element
                // rather than an error.
                user = bsm.getUser(name, "", userKey);
            }
            catch (UserNotFoundException e)
            {
                writer.write("<Advertisement id=\"\" />");
                return;
            }

            AdManager am = ServerContext.getAdManager();

            AdInfo ad = am.getAd(adId, user);
            // The hit is recorded under the same condition that lets the ad be written below, so
            // every counted hit is followed by output.
            if (ad != null && user.isAdEnabled())
            {
                String clientAddress = Util.getRemoteAddr(request);

                String adUid = ad.getId();
                String userName = AccessController.resolveUserId(name, userKey);

                am.recordHit(adUid, userName, clientAddress);
            }

            if (!(user.isAdEnabled()) || (ad == null))
            {
                writer.write("<Advertisement id=\"\" />");
                return;
            }

            String clickUrl = "";
            if (ad.hasTrackingUrl())
            {
                String folderVersion = getFolderVersion(request.getServletPath());

                String servletUri = request.getRequestURI();

                String trackingServlet = "";

                // "/acb" is tested before "/obm"; if neither matches, trackingServlet stays empty
                // and the click URL has no path before the query.
                if (servletUri.indexOf("/acb") != -1)
                {
                    trackingServlet = "/obs/acb" + folderVersion + "/ads/TrackHitsRqt.obc";
                }
                else if (servletUri.indexOf("/obm") != -1)
                {
                    trackingServlet = "/obs/obm" + folderVersion + "/ads/TrackHitsRqt.obc";
                }

                clickUrl = request.getScheme() + "://" + request.getServerName() + ":" + Integer.toString(request.getServerPort()) + trackingServlet + "?" + "id" + "=" + ad.getId() + "&" + "u" + "=" + name;
            }

            ad.writeAd(writer, false, clickUrl);

            // The ad manager is flushed only after an ad has actually been written.
            ServerContext.getAdManager().flush();
        }
        catch (Exception e)
        {
            // Failures here are only logged, and the client receives whatever was already written
            // to the buffer.
            ServerContext.getLogger().logError("[GetNextAdInfoRqt]", e, "", "");
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
            if (os != null)
            {
                os.close();
            }
        }
    }

}
