/*
 * Queues sockets as a TCP server listener accepts them. Draining takes all sockets still queued,
 * answers each with the given status, closes it, and returns them.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.tcpserver.TCPServerListener;
import com.talnoro.utils.BlockingQueue;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

public class HttpSocketQueue extends BlockingQueue<Socket> implements TCPServerListener {

	@Override
	public void requestAccepted(Socket socket)
	{
		enqueue(socket);
	}

	public List<Socket> drain(String responseCode, String reasonPhrase)
	{
		List<Socket> removed = super.drain();
		for (Socket socket : removed)
		{
			try
			{
				// A failure on one socket is swallowed so the remaining sockets are still
				// answered, and that socket stays in the returned list.
				HttpUtils.sendServerResponseAndCloseSocket(socket, responseCode, reasonPhrase);
			}
			catch (IOException e)
			{
				// ignore
			}
		}
		return removed;
	}

}
