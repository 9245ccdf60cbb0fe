/*
 * Runs a task on the Android main looper. It runs inline when the caller is already on that
 * thread; otherwise it is posted through a Handler. The caller can block until the task has
 * finished.
 */
package com.ralrotec.cfoundation;

import android.os.Handler;
import android.os.Looper;
import android.util.MutableBoolean;

public class MainThreadRunner{
    public static void runOnMainThread(final Runnable todo, boolean wait){
        if(Looper.myLooper() == Looper.getMainLooper()){
            todo.run();
        }
        else{
            Handler handler = new Handler(Looper.getMainLooper());
            final MutableBoolean done= wait ? new MutableBoolean(false) : null;
            Runnable runnable= new Runnable(){
                public void run(){
                    todo.run();
                    if(done != null){
                        synchronized(done){ done.value= true; }
                        // Notifies on the wrapper Runnable itself, the same object the waiting
                        // thread locks and waits on below.
                        synchronized(this){ this.notify(); }
                    }
                }
            };
            handler.post(runnable);
            if(done == null)return;
            // Returns early if the task finished before the caller got here.
            synchronized(done){ if(done.value == true)return;  }
            boolean interrupted= false;
            synchronized(runnable){
                // Rechecked in a loop so that a wakeup before done is set goes back to waiting; an
                // interrupt does not end the wait.
                while(!done.value){
                    try{
                        runnable.wait();
                    }catch(InterruptedException e){ e.printStackTrace(); interrupted= true; }
                }
            }
            // Restores the interrupt status swallowed while waiting.
            if(interrupted) Thread.currentThread().interrupt();
        }
    }
}
