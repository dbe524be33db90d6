/*
 * Finds and force-stops the two miner processes by running the Windows tasklist and taskkill
 * commands through Runtime.exec. executeKillingMinerRoutine checks each miner name in turn and
 * kills only those it finds, summing the kill exit codes, so 0 means nothing was found or every
 * kill succeeded.
 */
package com.galnero.easyminer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TaskUtils {

	public static int executeKillingMinerRoutine(){
		int result = 0;
		for (String miner : new String[] { Constants.BFGMINER, Constants.CGMINER }) {
			if (isProcessRunning(miner)) {
				result += killProcess(miner);
			}
		}
		return result;
	}
	
	public static boolean isProcessRunning(String serviceName) {
	    try {
	        Process p= Runtime.getRuntime().exec(Constants.TASKLIST);
	        BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line;
	        while((line = reader.readLine()) != null) {
	            // This is a substring match, so any output line containing the name counts as
	            // running.
	            if (line.contains(serviceName)) {
	                reader.close();
	                return true;
	            }
	        }
	        reader.close();

	    }
	    catch(IOException e) {
	        e.printStackTrace();
	    }
	    return false;
	}

	public static int killProcess(String serviceName) {
		boolean killed = false;
		int result = 0;
		try {
			Process p = Runtime.getRuntime().exec( Constants.KILL_WIN7 + serviceName + " /f" );
			killed = true;
			if(!killed) {
				Process p2 = Runtime.getRuntime().exec( Constants.KILL_WIN + serviceName + " /f" );
				result += p2.waitFor();
			}
			// waitFor blocks until taskkill exits, and its exit code is added to the result.
			result += p.waitFor();
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
		return result;
	}
}
