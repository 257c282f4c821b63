/*
 * Keeps a stack of activities in a static field shared by the lazily created singleton, so any
 * screen can fetch the newest activity, finish one or all of them, or end the process.
 */
package com.jalnorio.taiji.ui.index;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {

private static Stack<Activity> activityStack;

    private static ActivityStackManager instance;

    private ActivityStackManager(){
        if(activityStack == null){
        	activityStack = new Stack<Activity>();
        }
    }

    public static ActivityStackManager getInstance(){
    	
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

	public void push(Activity activity) {
		if(activityStack == null){
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	public Activity getTopActivity(){
		// On an empty stack lastElement throws rather than returning null.
		return activityStack.lastElement();
	}
	
	public void finishTopActivity(){
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	public void removeActivity(Activity activity){
		activityStack.remove(activity);
	}

	public void finishActivity(Activity activity){
		// An activity that is already finishing stays in the stack, and finishAll clears it
		// afterwards.
		if(activity!=null && !activity.isFinishing()){
			activityStack.remove(activity);
			activity.finish();
		}
	}
	

	public void finishAll(){
		int size = activityStack.size();
		// Walks from the top down, so a removal in finishActivity never shifts an index still to
		// be visited: with three entries it handles index 2, then 1, then 0.
		for(int i=size-1;i>=0;i--){
			if(activityStack.get(i)!=null){
				finishActivity(activityStack.get(i));
			}
		}
		activityStack.clear(); 
	}

	public Activity findActivity(Class<?> cls){ 
		Activity targetActivity = null;
		if(activityStack!=null){
			for(Activity activity : activityStack){
				// Needs an exact class match, so subclasses don't count, and the scan from the
				// bottom returns the oldest instance.
				if(activity.getClass().equals(cls) ){
					targetActivity = activity;
					break;
				}
			}
		}
		return targetActivity;
	}
	

	public void exitProcess(){
		try{
          finishAll();
			android.os.Process.killProcess(android.os.Process.myPid()); 
			
		}catch(Exception e){}
	}

}
