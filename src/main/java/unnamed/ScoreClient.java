package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/*
The ScoreClient is the interface through which a game posts and retrieves scores from the high score server.
It is a two-step process.  First prepare a request with submitScore or requestScores, then call restart to send it.
*/
public final class ScoreClient implements Runnable {
    static private String responseString;

    static public String serverMessage = "";
    /**
     * This is shared by every instance. It is 0 once a request is prepared, 1, 3 or 4 for a
     * missing setting, 2 for an empty reply or a network error, -1 for an unparsable reply, and
     * otherwise the server's three-digit code.
     */
    static public int resultCode;
    /**
     * -99 marks an id as unset. A request is refused while the game or client id is still -99. A
     * negative subgame id is only left out of the request.
     */
    static private int gameId = -99;
    static private int subGameId = -99;
    static private int clientId = -99;
    static private String version = "11";
    private static String baseUrl = "http://scores.example/";

    //flag set once the request has finished
    public boolean finished = false;

    static private Thread thr = null;
    static public String postRequest;
    static private boolean running = false;

    //pass in the number associated with this game on the score server
    public static void setGameId(int newValue) {
        gameId = newValue;
    }

    //pass in the optional subgame id number
    public static void setSubGameId(int newValue) {
        subGameId = newValue;
    }

    //pass in the client id
    public static void setClientId(int newValue) {
        clientId = newValue;
    }

    //pass in the client id password
    private static String password = "";
    public static void setPassword(String newValue) {
        password = newValue;
    }

    //Pass in a dump string which is sent along with the score submission.
    private static String dump = "";
    public static void setDump(String newValue) {
        dump = newValue;
    }

    //pass in the view mode sent with score requests.
    private static int viewMode = 0;
    public static void setViewMode(int value) {
        viewMode = value;
    }

    /**
     * Clearing thr first makes startThread spawn a new thread even if one is still running. The
     * old thread then fails its thr == ct check.
     */
    public final void restart() {
        finished = false;
        thr = null;
        startThread();
    } 

    public ScoreClient() {
        thr = null;
    }

    private void startThread() {
        if (thr == null) {
            thr = new Thread(this);
            running = true;
            thr.start();
        }
    }

    //prepare a score submission for the score server
    //playerId identifies the player, score is the score value returned from the game
    //scp is a check string that is sent along with the score.
    public static void submitScore(String playerId, int score, String scp) {
        // The checks run in the order client id, password, game id, so only the first problem is
        // reported. On any of them, postRequest and url keep the previous request, and restart
        // would send that again.
        if (clientId == -99) {
            resultCode = 3; //Invalid client id
            return;
        }

        if ("".equals(password)) {
            resultCode = 4; //Invalid client password
            return;
        }
        if (gameId == -99) {
            resultCode = 1; //Invalid Game
            return;
        }

        resultCode = 0;

        String strData = new StringBuffer().append("gid=").append(gameId).toString();

        strData = new StringBuffer().append(strData).append("&cid=").append(clientId).toString();

        strData = new StringBuffer().append(strData).append("&cpw=").append(formEncode(password)).toString();

        if (subGameId >= 0) {
            strData = new StringBuffer().append(strData).append("&sgd=").append(subGameId).toString();
        }

        // serverMessage holds the player id only until a response replaces it.
        serverMessage = playerId;
        strData = new StringBuffer().append(strData).append("&pid=").append(formEncode(playerId)).toString();
        strData = new StringBuffer().append(strData).append("&score=").append(Integer.toString(score)).toString();

        strData = new StringBuffer().append(strData).append("&scp=").append(formEncode(scp)).toString();

        strData = new StringBuffer().append(strData).append("&rxv=").append(version).toString();
        strData = new StringBuffer().append(strData).append("&dump=").append(formEncode(dump)).toString();

        url = new StringBuffer().append(baseUrl).append("rxscadd.php").toString();

        postRequest = strData;

    }

    //prepare a request for the list of scores, starting at the given position
    public static void requestScores(int modifier) {
        if (clientId == -99) {
            resultCode = 3; //Invalid client id
            return;
        }
        if ("".equals(password)) {
            resultCode = 4; //Invalid client password
            return;
        }
        if (gameId == -99) {
            resultCode = 1; //Invalid Game
            return;
        }

        resultCode = 0;

        String strData = new StringBuffer().append("gid=").append(gameId).toString();

        strData = new StringBuffer().append(strData).append("&cid=").append(clientId).toString();

        strData = new StringBuffer().append(strData).append("&cpw=").append(formEncode(password)).toString();

        if (subGameId >= 0) {
            strData = new StringBuffer().append(strData).append("&sgd=").append(subGameId).toString();
        }
        strData = new StringBuffer().append(strData).append("&vw=").append(viewMode).toString();
        // This is cleared so that stale text is not parsed by fieldAt or valueAt before the reply
        // arrives.
        serverMessage = "";

        strData = new StringBuffer().append(strData).append("&start=").append(Integer.toString(modifier)).toString();
        strData = new StringBuffer().append(strData).append("&rxv=").append(version).toString();
        url = new StringBuffer().append(baseUrl).append("rxscretrieve.php").toString();

        postRequest = strData;

    }

    public final void run() {

        HttpConnection tmpSck = null;
        DataInputStream sis = null;
        DataOutputStream os = null;
        StringBuffer sb = new StringBuffer();
        responseString = "";
        int ch;
        int result = 0;
        Thread ct = Thread.currentThread();
        // The finally block clears running for the current thread, so each request is attempted
        // once.
        while (thr == ct && running) {
            try {
                byte[] bSRequest = postRequest.getBytes();

                tmpSck = (HttpConnection) Connector.open(url);
                tmpSck.setRequestMethod(HttpConnection.POST);
                tmpSck.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                os = tmpSck.openDataOutputStream();
                os.write(bSRequest);
                os.close();
                sis = new DataInputStream(tmpSck.openInputStream());
                while ((ch = sis.read()) != -1) {
                    sb.append((char) ch);
                }


                responseString = sb.toString();
                try {
                    if (responseString.length() == 0) {
                        resultCode = 2;
                    }
                    else {

                    // The reply is a three-digit code, one separator character, then the message.
                    // For example, "200 a;1;" gives code 200 and message "a;1;". A reply that is
                    // too short, or has a non-numeric prefix, lands in the catch as -1.
                    result = Integer.parseInt(responseString.substring(0, 3));
                    resultCode = result;


                        serverMessage = responseString.substring(4, responseString.length());

                    }
                }
                catch (Exception aa) {
                    resultCode = -1;
                }


            }
            catch (Exception e) {
                
                resultCode = 2;
                if (thr == ct) running = false;



            }
            finally {
                try {
                    if (tmpSck != null) tmpSck.close();
                    tmpSck = null;
                }
                catch (IOException ee) {
                }
                try {
                    if (sis != null) sis.close();
                    sis = null;
                }
                catch (IOException ee) {}
                try {
                    if (os != null) os.close();
                    os = null;
                }
                catch (IOException ee) {}
                // Only the thread that still owns thr may clear running, so an older thread that
                // finishes late cannot stop a newer request.
                if (thr == ct) running = false;
                finished = true;

            }

        }

    }

    static private String url;
    
    //translates a field from the results string element att.
    public static String fieldAt(int valueNumber) {
        // The message is read as name;value pairs and the index counts pairs. With "a;b;c;d;",
        // fieldAt(0) gives "a" and fieldAt(1) gives "c". Every field needs its own trailing ';'.
        int spacePos = 0, fieldEnd, breakPos2 = 0, breakPos;
        fieldEnd = 0;
        breakPos = 0;
        while (valueNumber > spacePos) {
            fieldEnd = serverMessage.indexOf(';',(breakPos + 1));
            breakPos = serverMessage.indexOf(';', (fieldEnd + 1));
            spacePos = spacePos + 1;


        }
        fieldEnd = serverMessage.indexOf(';',(breakPos + 1));
        if (spacePos == 0) {
            breakPos2 = breakPos;
        }
        else {
            breakPos2 = (breakPos + 1);
        }
        return serverMessage.substring(breakPos2, fieldEnd);
    }
      
    //translates a value from the results string element att.
    public static String valueAt(int valueNumber) {
        // This uses the same pairing as fieldAt. With "a;b;c;d;", valueAt(0) gives "b" and
        // valueAt(1) gives "d".
        int fieldEnd = 0, spacePos = 0, breakPos = 0;
        while (valueNumber > spacePos) {
            fieldEnd = serverMessage.indexOf(';',(breakPos + 1));
            breakPos = serverMessage.indexOf(';', (fieldEnd + 1));
            spacePos = spacePos + 1;
        }
        fieldEnd = serverMessage.indexOf(';',(breakPos + 1));
        breakPos = serverMessage.indexOf(';', (fieldEnd + 1));

        return serverMessage.substring(fieldEnd + 1, breakPos);
    }

    //percent-encodes a value for an application/x-www-form-urlencoded body.
    private static String formEncode(String value) {
        // String.valueOf turns null into "null". The bytes use the platform default encoding.
        byte[] b = String.valueOf(value).getBytes();
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                out.append((char) c);
            }
            else {
                // Every other byte, space included, becomes %XX in uppercase hex. A space gives
                // %20, not +.
                out.append('%');
                out.append("0123456789ABCDEF".charAt(c >> 4));
                out.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

}
