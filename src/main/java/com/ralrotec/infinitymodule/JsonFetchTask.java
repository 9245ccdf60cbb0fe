/*
 * Downloads a URL on a background thread, parses the body as a JSON object and hands the outcome
 * to a ConnectionListener on the UI thread. onPreExecute asks the listener for the active network
 * and cancels the task before any download unless a Wi-Fi or mobile network is connected.
 * doInBackground calls download and readStream, then wraps either the parsed object or the caught
 * exception in a Result, publishing numbered stages as it goes. onPostExecute and onCancelled turn
 * a non-null Result into an onDataReceived code: -1 for an error, 0 for success and 1 for
 * cancelled data. Both then finish with onConnectionLost.
 */
package com.ralrotec.infinitymodule;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<String, Integer, JsonFetchTask.Result>
{
    /**
     * Holds either the parsed object in json or the caught exception in error, with the other
     * field left null; callers tell the outcome apart by checking error.
     */
    static class Result
    {
        /**
         * Only the JSON object is kept; the code text is not stored anywhere in the Result.
         */
        public Result(String code, JSONObject result)
        {
            json = result;
        }

        public Result(JSONObject result)
        {
            this("OK", result);
        }

        public Result(Exception exception)
        {
            error = exception;
        }

        public JSONObject json;
        public Exception error;
    }

    private ConnectionListener<Result> callback;
    /**
     * Percentage sent with stage updates: 0 until the body is read, 50 after readStream and 100
     * after parsing.
     */
    private int progress;

    public JsonFetchTask(ConnectionListener<Result> callback)
    {
        setCallback(callback);
    }

    @Override
    protected Result doInBackground(String... params)
    {
        // params comes from the execute() call: params[0] is the url.
        Result result = null;
        // When the task is already cancelled or no URL was passed, the result stays null.
        // onCancelled then reports only onConnectionLost, and onPostExecute reports nothing.
        if (!isCancelled() && params != null && params.length > 0)
        {
            String urlString = params[0];
            try
            {
                URL url = new URL(urlString);
                String json = download(url);
                if (json != null)
                {
                    JSONObject jsonObject = new JSONObject(json);

                    result = new Result(jsonObject);
                    progress = 100;
                    publishProgress(3, progress);
                }
                else
                {
                    // A missing body is turned into an exception so it takes the same error path
                    // as network and parse failures.
                    throw new IOException("No response received.");
                }
            }
            catch (Exception e)
            {
                // Every failure, including a malformed URL, a non-200 status or invalid JSON,
                // becomes an error Result. Stage -1 keeps the last percentage, for example 50 when
                // reading finished but parsing failed.
                result = new Result(e);
                publishProgress(-1, progress);
            }
        }
        return result;
    }

    /**
     * Connects to the given URL and returns the response body as a string.
     */
    private String download(URL url) throws IOException
    {
        InputStream is = null;
        HttpURLConnection conn = null;
        String output = null;

        try
        {
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 3 seconds. Running past either throws an IOException, which
            // doInBackground turns into an error Result.
            conn.setReadTimeout(3000 /* milliseconds */);
            conn.setConnectTimeout(3000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // Stage 0 is published with no percentage, so onProgressUpdate reports 0 as its value.
            publishProgress(0);

            int response = conn.getResponseCode();
            // Any status other than 200 is treated as a failure, including other 2xx codes.
            if (response != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP error code: " + response);
            }
            // Retrieve the response body as an InputStream.
            is = conn.getInputStream();
            publishProgress(1, progress);

            // Convert the InputStream into a string
            if (is != null)
            {
                output = readStream(is);
                progress = 50;
                publishProgress(2, progress);
            }
        }
        finally
        {
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            if (is != null)
            {
                is.close();
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        return output;
    }

    /**
     * Converts the contents of an InputStream to a String.
     */
    public String readStream(InputStream stream) throws IOException
    {
        Reader reader = new InputStreamReader(stream, "UTF-8");

        // Reads in 2048-character chunks and appends only readSize characters, so a short last
        // read adds no leftover buffer content. read returns -1 at the end of the stream.
        char[] rawBuffer = new char[2048];
        StringBuffer buffer = new StringBuffer();
        int readSize;

        while ((readSize = reader.read(rawBuffer)) > -1)
        {
            buffer.append(rawBuffer, 0, readSize);
        }

        return buffer.toString();
    }

    @Override
    protected void onPostExecute(Result result)
    {
        // A null result here means doInBackground had no URL to fetch. In that case nothing is
        // reported, not even onConnectionLost.
        if (result == null || callback == null) return;

        if (result.error != null)
        {
            callback.onDataReceived(result, -1);
        }
        else
        {
            callback.onDataReceived(result, 0);
        }
        callback.onConnectionLost();
    }

    @Override
    protected void onCancelled(Result result)
    {
        if (callback == null) return;
        // A null result means doInBackground skipped its work because the task was already
        // cancelled, for example by the network check in onPreExecute.
        if (result == null)
        {
            callback.onConnectionLost();
            return;
        }

        if (result.error != null)
        {
            callback.onDataReceived(result, -1);
        }
        else
        {
            callback.onDataReceived(result, 1);
        }
        callback.onConnectionLost();
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if (callback == null) return;

        int value = 0;
        // Stage 0 is published alone, so a one-element array means no percentage. The first
        // element is always the stage code.
        if (progress.length == 2) value = progress[1];
        callback.onConnectionChanged(progress[0], value);
    }

    @Override
    protected void onPreExecute()
    {
        if (callback != null)
        {
            NetworkInfo networkInfo = callback.getNetworkInfo();
            // Only a connected Wi-Fi or mobile network passes; no network, a disconnected one, or
            // any other network type cancels the task.
            if (networkInfo == null
                    || !networkInfo.isConnected()
                    || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE))
            {
                // If no connectivity, report it to the callback and cancel the task.
                Result result = new Result("No Network Connection!", null);
                callback.onDataReceived(result, 1);
                // After this cancel, doInBackground either does not run or returns null because
                // isCancelled is true. onCancelled therefore receives null and reports
                // onConnectionLost.
                cancel(true);
            }
        }
    }

    public void setCallback(ConnectionListener<Result> callback)
    {
        this.callback = callback;
    }
}
