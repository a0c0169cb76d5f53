/*
 * Eclipse Job that runs AppServer on the job's thread and shows each server state message as the
 * progress monitor's task name. When the job is cancelled it stops the server, which lets run
 * return OK.
 */
package com.talnoro.a3.http.gui.auth.server.netty;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ServerJob  extends Job implements Observer{

	private final AppServer appServer;
	private static final Logger log = Logger.getLogger(ServerJob.class.getName());
	private IProgressMonitor monitor;
	
	public ServerJob(String name, AppServer appServer) {
		super(name);		 
		this.appServer = appServer;		
		this.appServer.addServerStateObserver(this);
		 
	}

	 

	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {
		// Stored before appServer.run so the start message sent from run already has a monitor to
		// show it.
		this.monitor = progressMonitor;
		appServer.run();
		return Status.OK_STATUS;
	}

	@Override
	public void update(Observable observable, Object arg) {
		if (monitor != null && observable instanceof ObservableState) {
			monitor.setTaskName(arg.toString());
		}
	}

	@Override
	protected void canceling() {
		// Waits one second before stop; closing the channel ends appServer.run, so the job then
		// returns.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			 
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		appServer.stop(); 
	}
}
