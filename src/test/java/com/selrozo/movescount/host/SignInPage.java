/*
 * Fetches a sign-in page with a GET, reads the action of its first form, builds a URL-encoded body
 * from the form's email and password inputs, and posts it to that action. The order matters: the
 * action and field names come from the fetched HTML, and the action is resolved against the page
 * URL before the POST. The post does not follow redirects, so the 3xx answer's Location header is
 * returned. A page without a form, or an answer that is not a redirect with a Location, ends in an
 * IOException.
 */
package com.selrozo.movescount.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser engine's part for a sign-in page, which Robolectric's WebView does not load: fetches
 * the page, fills its form's email and password fields, posts it and returns where the server
 * redirects to (the URL a WebView would hand to its client's shouldOverrideUrlLoading).
 */
public final class SignInPage {

    /**
     * Group 1 is the double-quoted action attribute. find is called once, so only the first form
     * on the page counts.
     */
    private static final Pattern FORM = Pattern.compile("<form[^>]*action=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the input's type and group 2 its name. A tag matches only when type comes before
     * name and both are double-quoted.
     */
    private static final Pattern INPUT = Pattern.compile("<input[^>]*type=\"(\\w+)\"[^>]*name=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    private SignInPage() {
    }

    public static String submit(String pageUrl, String email, String password) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher form = FORM.matcher(html);
        if (!form.find()) {
            throw new IOException("No form on " + pageUrl);
        }
        StringBuilder body = new StringBuilder();
        Matcher input = INPUT.matcher(html);
        while (input.find()) {
            // Inputs of any other type, such as hidden or submit, give null and stay out of the
            // body.
            String value = input.group(1).equalsIgnoreCase("password") ? password
                    : input.group(1).equalsIgnoreCase("email") ? email : null;
            if (value != null) {
                // The separator goes only before the second and later pairs, so email "a@b" and
                // password "p w" give "e=a%40b&pw=p+w" for inputs named e and pw.
                body.append(body.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(input.group(2), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        // A relative action such as "/session" takes the page's scheme and host. The "&amp;"
        // entity is undone because the action is read raw from HTML.
        URL action = new URL(new URL(pageUrl), form.group(1).replace("&amp;", "&"));
        HttpURLConnection post = (HttpURLConnection) action.openConnection();
        // Following the redirect would lose its Location header, which is the result.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = post.getResponseCode();
        String location = post.getHeaderField("Location");
        // Dividing by 100 accepts 300 to 399: 302 gives 3 and is taken, while 200 gives 2 and is
        // rejected.
        if (status / 100 != 3 || location == null) {
            throw new IOException("Sign-in page answered " + status + " without a redirect");
        }
        return location;
    }
}
