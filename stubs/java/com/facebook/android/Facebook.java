/*
 * Stand-in for Facebook's old Android SDK sign-in and, with AsyncFacebookRunner, for Facebook's
 * servers, which can't be had here. Sign-in grants without asking. Answers are computed from a
 * data folder on this machine (see getDataFolder), whose pictures and photos are served over HTTP
 * on 127.0.0.1 at GRAPH_BASE_URL.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

public class Facebook {

	public static final String GRAPH_BASE_URL = startServer();

	private String mAccessToken;

	/**
	 * appId is ignored here, whereas the SDK throws on a null one.
	 */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Grants at once, but later, as a real sign-in returns after a screen of its own.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAccessToken = UUID.randomUUID().toString();
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Does nothing, unlike the SDK's single sign-on: authorize starts no activity, so no sign-in
	 * result comes back here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * DATA/<userId>/name, DATA/<userId>/picture, DATA/<userId>/<album>/name and the album's photos;
	 * "me" is the signed-in account, the other users are its friends.
	 */
	public static File getDataFolder() {
		return new File(System.getProperty("facebook.data",
				new File(Environment.getExternalStorageDirectory(), "facebook").getPath()));
	}

	/**
	 * Serves the files of the data folder by their path in it, as application/octet-stream.
	 */
	private static String startServer() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					File file = new File(getDataFolder(), exchange.getRequestURI().getPath());
					byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
					exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
