/*
 * Runs one shell command, either directly or by feeding it to a spawned su shell, and waits for it
 * to finish. execute starts the process, writes the command and an exit line to its standard
 * input, then blocks until the process ends. verbose builds on execute and collects the finished
 * process's standard output line by line. Failures are logged rather than thrown, so callers get a
 * null process or an empty list instead of an exception.
 */
package com.taldador.lazycpulite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Executable {
	protected boolean asRoot = false;
	protected String cmd;
	
	public Executable(String cmd, boolean asRoot){
		this.cmd = cmd;
		this.asRoot = asRoot;
	}
    
	public Process rootProcess() throws IOException {
        /**
         * Return a spawned root process
         * @ return execute process itself
         * */
        return Runtime.getRuntime().exec("su");
    }
	
	public Process execute() {
        /**
         * Common process executioner method.
         * It handles as rooted or normal process by itself.
         * 
         * @return execute process itself
         * */
        Process proc = null;
        try {
            // A null command is allowed only as root, where it just opens su and exits.
            if ((this.cmd == null) && (!this.asRoot)) {
                throw new RuntimeException("no cmd");
            }
            if (this.asRoot) {
                proc = this.rootProcess();
            }
            else {
                // Without root the command goes straight to Runtime.exec, so shell syntax such as
                // redirection or loops is not interpreted here.
                proc = Runtime.getRuntime().exec(this.cmd);
            }
            DataOutputStream procIn = new DataOutputStream(proc.getOutputStream());
            if ((this.asRoot) && (this.cmd != null)) {
                procIn.writeBytes(this.cmd + "\n");
            }
            // Exit ends the su shell once the command has run; a direct process just receives it
            // on its input.
            procIn.writeBytes("exit\n");
            procIn.flush();
            procIn.close();

            proc.waitFor();
            // A non-zero exit is logged as not allowed, but the process is still returned, so
            // callers must check exitValue themselves.
            if (proc.exitValue() != 0)
                throw new InterruptedException(String.format("exitVal:%s", proc.exitValue()));
        }
        catch (Exception e) {
            if (e instanceof InterruptedException)
                Log.d("Executable", "Not allowed");
            else if (e instanceof IOException)
            	Log.d("Executable", "Not rooted device");
            else if (e instanceof RuntimeException)
            	Log.d("Executable", "No command");
        }
        return proc;
    }
	
	public List<String> verbose() {
        /**
         * Return the output lines of the process
         * 
         * @return lines List<String>
         * */
        Process proc = this.execute();
        List<String> lines = new ArrayList<String>();
        if (proc != null) {
            try {
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = "";
                while (true) {
                    line = buffReader.readLine();
                    if (line == null)
                        break;
                    lines.add(line);
                }
            }
            catch (Exception e) {
            	Log.d("Executable", e.getMessage());
            }            
        }
        return lines;
    }
}
