/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner and for the Graph and REST API behind it:
 * each answer is computed from the data folder of Facebook.getDataFolder(). Each request runs on
 * a thread of its own and ends in exactly one callback.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook facebook) {
		fb = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle params, RequestListener listener) {
		request(graphPath, params, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = answer(graphPath, params, httpMethod);
				} catch (IOException e) {
					listener.onIOException(e, state);
					return;
				} catch (JSONException | FacebookError e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
					return;
				}
				listener.onComplete(response, state);
			}
		}.start();
	}

	private String answer(String graphPath, Bundle params, String httpMethod) throws IOException, JSONException {
		if (fb.getAccessToken() == null)
			throw new FacebookError("An active access token must be used");
		File data = Facebook.getDataFolder();
		String method = params.getString("method");
		String query = params.getString("query", "");
		Matcher owner = Pattern.compile("FROM album WHERE owner=(\\w+)").matcher(query);
		Matcher aid = Pattern.compile("FROM photo WHERE aid=\"([^\"]*)\"").matcher(query);
		JSONArray rows = new JSONArray();
		if ("me/friends".equals(graphPath)) {
			for (File user : list(data))
				if (user.isDirectory() && !user.getName().equals("me"))
					rows.put(new JSONObject().put("id", user.getName()).put("name", read(new File(user, "name"))));
			return new JSONObject().put("data", rows).toString();
		} else if ("fql.query".equals(method) && owner.find()) {
			File user = new File(data, owner.group(1));
			for (File album : list(user))
				if (album.isDirectory())
					rows.put(new JSONObject().put("aid", user.getName() + "_" + album.getName())
							.put("name", read(new File(album, "name")))
							.put("size", String.valueOf(photos(album).size())));
			return rows.toString();
		} else if ("fql.query".equals(method) && aid.find()) {
			File album = album(data, aid.group(1));
			for (File photo : photos(album)) {
				String url = Facebook.GRAPH_BASE_URL + album.getParentFile().getName() + "/"
						+ album.getName() + "/" + photo.getName();
				rows.put(new JSONObject().put("pid", aid.group(1) + "_" + photo.getName())
						.put("src_small", url).put("src", url).put("src_big", url));
			}
			return rows.toString();
		} else if ("photos.upload".equals(method) && "POST".equals(httpMethod)) {
			String strAid = params.getString("aid");
			File album = album(data, strAid);
			if (!album.getParentFile().getName().equals("me"))
				throw new FacebookError("Not an album of the signed-in user: " + strAid);
			File photo = new File(album, "upload_1.jpg");
			for (int n = 2; photo.exists(); n++)
				photo = new File(album, "upload_" + n + ".jpg");
			Files.write(photo.toPath(), params.getByteArray("picture"));
			return new JSONObject().put("pid", strAid + "_" + photo.getName()).put("aid", strAid).toString();
		}
		// Only the friends list, the two FQL query shapes and photo upload are answered; any other
		// path or query fails, whereas the real API served any Graph path or FQL query.
		throw new FacebookError("Unknown call: " + graphPath + " " + params);
	}

	/** The album folder that aid, "<userId>_<album>", names. */
	private static File album(File data, String aid) {
		for (File user : list(data))
			if (aid.startsWith(user.getName() + "_")) {
				File album = new File(user, aid.substring(user.getName().length() + 1));
				if (album.isDirectory())
					return album;
			}
		throw new FacebookError("Unknown album: " + aid);
	}

	private static List<File> list(File dir) {
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>(files == null ? Arrays.<File>asList() : Arrays.asList(files));
		list.sort(null);
		return list;
	}

	private static List<File> photos(File album) {
		List<File> photos = new ArrayList<File>();
		for (File file : list(album))
			if (file.isFile() && !file.getName().equals("name"))
				photos.add(file);
		return photos;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
