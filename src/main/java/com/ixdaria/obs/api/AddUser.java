/*
 * Handles an API request that creates a user account from request parameters and replies <OK/> or
 * an <err> element. addUser checks and defaults each parameter and hashes the password. It
 * resolves the user home and makes sure the login name maps to a direct child of that home. Only
 * then does it take the per-user lock, call BackupSetManager.addUser, log collected changes and
 * optionally send a welcome mail. execute maps three known error messages to short codes, writes
 * the result inside <err>, and logs it with the caller's address. All parameter checks run before
 * the lock is taken.
 */
package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.ActiveDirectoryGroup;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.UserMailer;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Contact;
import com.ixdaria.obs.RequestException;

import java.io.File;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddUser extends ApiStructsAction
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    response.setContentType("text/plain");
    OutputStreamWriter writer;
    try
    {
      writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
      try
      {
        addUser(request);
        writer.write("<OK/>");
      }
      catch (Exception e)
      {
        Exception error = e;
        // Each test compares the current error's message, and none of the short codes equals a
        // later message, so at most one mapping applies; other messages pass through unchanged.
        if ("The login name contains invalid characters.".equals(error.getMessage()))
        {
          error = new RequestException("CONTAIN_INVALID_CHARACTERS");
        }
        if ("The login name ends with dot(.)".equals(error.getMessage()))
        {
          error = new RequestException("ENDS_WITH_DOT");
        }
        if ("No User Home is Available according to Auto User Home Allocation Settings".equals(error.getMessage()))
        {
          error = new RequestException("NO_TRIAL_HOME_AVAILABLE");
        }
        writer.write(MessageFormat.format("<err>{0}</err>", new Object[] { error.getMessage() }));
        // The doubled single quotes are MessageFormat's escape for a literal quote, so the log
        // reads Error='...'. IP='...'.
        String message = MessageFormat.format("[API][AddUser] Error=''{0}''. IP=''{1}''.", new Object[] { error.getMessage(), request.getRemoteAddr() });
        ServerContext.getLogger().logError(new Exception(message));
      }
      finally
      {
        writer.close();
      }
      return null;
    }
    catch (Throwable throwable)
    {
      // Failures from opening or closing the writer, or from writing the error reply, leave
      // through rethrow with their original type.
      throw rethrow(throwable);
    }
  }

  private void addUser(HttpServletRequest request) throws Exception
  {
    checkSysPwd(request);
    String loginName = request.getParameter("LoginName");
    if ((loginName == null) || ("".equals(loginName)))
    {
      throw new RequestException("[Error] Parameter LoginName is null/empty!");
    }
    // The test is case-sensitive on the literal word: "BobPeriod" is rejected, but "Bobperiod" and
    // "Bob." pass this check.
    if (loginName.endsWith("Period")) {
      throw new RequestException("[Error] Invalid login name, end withs \"Period\"");
    }
    String password = request.getParameter("Password");
    if ((password == null) || ("".equals(password)))
    {
      throw new RequestException("[Error] Parameter Password is null/empty!");
    }
    // Only the hash is passed to addUser; the plain password is not used again here.
    String hashedPassword = StringUtil.hashPwd(password);

    String alias = request.getParameter("Alias");
    if (alias == null) alias = "";

    String userHome = request.getParameter("UserHome");
    // UserHome must be present but may be empty; an empty value is later treated like AUTO.
    if (userHome == null) throw new RequestException("[Error] Parameter UserHome is null!");

    String email = request.getParameter("Email");
    if ((email == null) || ("".equals(email)))
    {
      throw new RequestException("[Error] Parameter Email is null/empty!");
    }
    ArrayList contacts = new ArrayList(1);
    // Pairs are read as Contact1/Email1, Contact2/Email2 and so on, stopping at the first pair
    // with either part missing or empty. For example, if pairs 1 and 3 are sent, only pair 1 is
    // kept.
    for (int j = 1; ; j++)
    {
      String contactName = request.getParameter("Contact" + Integer.toString(j));
      String contactEmail = request.getParameter("Email" + Integer.toString(j));
      if ((contactName == null) || (contactEmail == null) || ("".equals(contactName)) || ("".equals(contactEmail)))
      {
        break;
      }
      contacts.add(new Contact(contactName, contactEmail));
    }
    String language = request.getParameter("Language");
    if ((language == null) || ("".equals(language)))
    {
      language = "en";
    }
    String type = request.getParameter("Type");
    if ((type == null) || ("".equals(type))) {
      type = "TRIAL";
    }
    // A match ignores case and keeps the given text, so "paid" stays "paid"; any other value, such
    // as "GOLD", becomes TRIAL.
    if (!("PAID".equalsIgnoreCase(type)) && !("TRIAL".equalsIgnoreCase(type)))
    {
      type = "TRIAL";
    }
    String timezone = request.getParameter("Timezone");
    // Only a missing Timezone takes the server default; an empty string is passed on as is.
    if (timezone == null)
    {
      timezone = DateUtil.getTimeZoneLabel(TimeZone.getDefault());
    }
    String quota = request.getParameter("Quota");
    if ((quota == null) || ("".equals(quota)))
    {
      // A non-numeric quota makes Long.parseLong throw NumberFormatException, which execute
      // reports inside <err>.
      quota = Long.toString(ServerContext.getUserDefaultSection().getQuota());
    }
    long quotaValue = Long.parseLong(quota);

    String bandwidth = request.getParameter("Bandwidth");
    // Unlike Quota, an empty Bandwidth is not defaulted and fails in parseLong; only a missing one
    // means 0.
    long bandwidthValue = bandwidth == null ? 0L : Long.parseLong(bandwidth);

    // Each flag is true only for Y or y; a missing or other value gives false.
    boolean enableMSSQL = "Y".equalsIgnoreCase(request.getParameter("EnableMSSQL"));
    boolean enableMSExchange = "Y".equalsIgnoreCase(request.getParameter("EnableMSExchange"));
    boolean enableOracle = "Y".equalsIgnoreCase(request.getParameter("EnableOracle"));
    boolean enableLotusNotes = "Y".equalsIgnoreCase(request.getParameter("EnableLotusNotes"));
    boolean enableLotusDomino = "Y".equalsIgnoreCase(request.getParameter("EnableLotusDomino"));
    boolean enableMySQL = "Y".equalsIgnoreCase(request.getParameter("EnableMySQL"));

    String inFileDelta = request.getParameter("EnableInFileDelta");
    // EnableInFileDelta wins whenever it is present, even if empty; EnableDeltaBlock is read only
    // when it is missing.
    if (inFileDelta == null) {
      inFileDelta = request.getParameter("EnableDeltaBlock");
    }
    boolean enableInFileDelta = "Y".equalsIgnoreCase(inFileDelta);

    boolean enableExchangeMailbox = "Y".equalsIgnoreCase(request.getParameter("EnableExchangeMailbox"));

    boolean enableNASClient = "Y".equalsIgnoreCase(request.getParameter("EnableNASClient"));

    boolean enableCDP = "Y".equalsIgnoreCase(request.getParameter("EnableCDP"));

    // An empty value or AUTO gets its home from getUserHomeRoot, based on the quota. Any other value must
    // equal one of ServerContext.getUserHomes()'s entries once both are made canonical.
    if ((userHome == null) || ("".equals(userHome)) || (userHome.equals("AUTO")))
    {
      userHome = ServerContext.getBackupSetManager().getUserHomeRoot(quotaValue).getAbsolutePath();
    }
    else
    {
      String canonicalPath = new File(userHome).getCanonicalPath();
      File[] userHomes = ServerContext.getUserHomes();
      int found = 0;
      // A null userHomes array matches nothing, so any explicit home is then rejected.
      for (int m = 0; (userHomes != null) && (m < userHomes.length); m++)
      {
        if (canonicalPath.equals(userHomes[m].getCanonicalPath()))
        {
          found = 1;
          break;
        }

      }

      if (found == 0) {
        throw new RequestException(new StringBuffer().append("UserHome='").append(userHome).append("' has not been defined!").toString());
      }
    }

    // For example, with home /home/users and login bob, the user dir is /home/users/bob and its
    // parent is the home. A login of ../bob resolves to /home/bob and a login of a/b to
    // /home/users/a/b. Both fail here, and execute reports CONTAIN_INVALID_CHARACTERS.
    File userHomeDir = new File(userHome).getCanonicalFile();
    File userDir = new File(userHomeDir, loginName).getCanonicalFile();
    if (!userHomeDir.equals(userDir.getParentFile()))
    {
      throw new RequestException("The login name contains invalid characters.");
    }

    boolean enableShadowCopy = "Y".equalsIgnoreCase(request.getParameter("EnableShadowCopy"));

    String notes = request.getParameter("Notes");
    if (notes == null) {
      notes = "";
    }
    boolean sendWelcomeMail;
    // The same rule applies to SendWelcomeMailWithPW: a missing or empty value takes the server
    // config, and otherwise only Y or y enables it.
    if ((request.getParameter("SendWelcomeMail") == null) || (request.getParameter("SendWelcomeMail").length() == 0))
    {
      sendWelcomeMail = ServerContext.getServerConfig().isSendWelcomeMail();
    }
    else {
      sendWelcomeMail = "Y".equalsIgnoreCase(request.getParameter("SendWelcomeMail"));
    }
    boolean sendWelcomeMailWithPassword;
    if ((request.getParameter("SendWelcomeMailWithPW") == null) || (request.getParameter("SendWelcomeMailWithPW").length() == 0))
    {
      sendWelcomeMailWithPassword = ServerContext.getServerConfig().isSendWelcomeMailWithPassword();
    }
    else {
      sendWelcomeMailWithPassword = "Y".equalsIgnoreCase(request.getParameter("SendWelcomeMailWithPW"));
    }
    String exchangeMailboxQuota = request.getParameter("ExchangeMailboxQuota");
    // A missing or empty value means 0; a non-numeric value fails in parseLong.
    long exchangeMailboxQuotaValue = (exchangeMailboxQuota == null) || ("".equals(exchangeMailboxQuota)) ? 0L : Long.parseLong(exchangeMailboxQuota);

    String clientType = request.getParameter("ClientType");
    if ((clientType == null) || ("".equals(clientType))) {
      clientType = "OBM";
    }
    // As with Type, an accepted value keeps its case, such as "acb". The ACB check below ignores
    // case, so lower case still clears the modules.
    if (!("OBM".equalsIgnoreCase(clientType)) && !("ACB".equalsIgnoreCase(clientType)))
    {
      clientType = "OBM";
    }

    String adGroup = request.getParameter("AdGroup");
    // A null or empty AdGroup is passed to addUser unchanged.
    if ((adGroup != null) && (adGroup.length() > 0))
    {
      // ALL becomes a comma-separated list of every non-null group's getId() value, such as "3,7,12".
      // NONE becomes "0". Other values are passed on as given.
      if ("ALL".equals(adGroup))
      {
        adGroup = "";
        // If the list holds no non-null groups, ALL ends up as an empty string.
        for (ActiveDirectoryGroup group : ServerContext.getSettingSection().getAdGroups()) {
          if (group != null) {
            if ("".equals(adGroup)) adGroup = new Long(group.getId()).toString(); else
              adGroup = new StringBuffer().append(adGroup).append(",").append(group.getId()).toString();
          }
        }
      }
      else if ("NONE".equals(adGroup)) {
        adGroup = "0";
      }
    }
    BackupSetManager userManager = ServerContext.getBackupSetManager();

    // ACB clients do not support these modules
    if ("ACB".equalsIgnoreCase(clientType))
    {
      // These overrides come after parsing, so an ACB request loses these settings whatever was
      // sent. The NAS client, in-file delta, shadow copy and CDP flags are kept.
      enableOracle = false;
      enableMSSQL = false;
      enableMSExchange = false;
      enableLotusDomino = false;
      enableLotusNotes = false;
      enableMySQL = false;
      enableExchangeMailbox = false;
      exchangeMailboxQuotaValue = 0L;
    }
    try
    {
      // If the lock is refused, nothing is created and the reply is an error. The unlock in
      // finally still runs.
      if (!ServerContext.getUserLockManager().lock(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())) {
        throw new RequestException("[Error] Cannot lock user " + loginName + ".");
      }
      ArrayList changes = new ArrayList();
      boolean replicated = ServerContext.getServerConfig().isReplicated();
      // A non-empty Replicated parameter overrides the server setting, and only Y or y gives true;
      // a missing or empty one keeps the config value.
      if ((request.getParameter("Replicated") != null) && (request.getParameter("Replicated").length() > 0))
      {
        replicated = "Y".equalsIgnoreCase(request.getParameter("Replicated"));
      }

      // The user directory is built from userHome as given or resolved, not its canonical form,
      // for example /home/users plus the separator plus bob.
      userManager.addUser(loginName, hashedPassword, alias, email, language, type, timezone, new StringBuilder().append(userHome).append(File.separator).append(loginName).toString(), quotaValue, enableOracle, enableMSSQL, enableMSExchange, enableLotusDomino, enableLotusNotes, enableMySQL, enableInFileDelta, enableExchangeMailbox, enableNASClient, bandwidthValue, enableShadowCopy, notes, contacts, sendWelcomeMail, exchangeMailboxQuotaValue, clientType, adGroup, false, 0L, 0L, enableCDP, changes, replicated);

      if (changes.size() > 0)
      {
        ServerLogger serverLog = ServerContext.getLogger();
        serverLog.logActivity("AddUser", loginName, request.getRemoteAddr(), changes);
      }
      // The mail is sent only after addUser returns, and before unlock runs.
      if (sendWelcomeMail)
      {
        // If sending fails, the reply is an <err> even though addUser has already created the
        // user.
        UserMailer.sendWelcomeMail(loginName, sendWelcomeMailWithPassword);
        ServerContext.getLogger().logInfo(new StringBuffer().append("[API][AddUser] User ").append(loginName).append(" welcome mail sent.").toString());
      }
    }
    finally
    {
      ServerContext.getUserLockManager().unlock(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
  {
    // The erased cast passes the original throwable on unchanged; the return type lets callers
    // write throw rethrow(...).
    throw (T)throwable;
  }
}
