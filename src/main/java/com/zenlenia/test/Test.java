/*
 * Times 100,000,000 calls to a plain method, then the same number of calls to a synchronized one,
 * and prints each elapsed time in milliseconds after a colon. The class also extends Thread, and
 * its run method prints the public name field with a per-run number once a second, but main never
 * starts a thread.
 */
package com.zenlenia.test;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 测试....
 */

public class Test extends Thread {
    public Test() {
    }
	public String name = "";
    public static void main(String arg[]) {
        Test t=new Test();

        int k=0;
        //任务数量
        long ba=System.currentTimeMillis();
        // Both loops use this same count, so the two printed times can be compared directly.
        int iCount=100000000;
        for(k=0;k<iCount;k++){
            t.run2();
        }
        long bb=System.currentTimeMillis();
        System.out.println(":"+(bb-ba));

        ba=System.currentTimeMillis();
        for(k=0;k<iCount;k++){
            t.run3();
        }
        bb=System.currentTimeMillis();
        System.out.println(":"+(bb-ba));
        
        if(k>0) return;

        LinkedList list = new LinkedList();
        Hashtable hash=new Hashtable();

        int COUNT=100;
        int loop=10000000;
        for(int i=0;i<COUNT;i++){
          Integer id=new Integer(i);
          hash.put(id,id);
          list.add(id);
        }
        long b=System.currentTimeMillis();

        Integer N=new Integer(COUNT/2);
        for(int i=0;i<loop;i++){
          Object o=hash.get(N);
        }
        long b2=System.currentTimeMillis();
        for(int i=0;i<loop;i++){
          for(k=0;k<COUNT;k++){
            if(N.intValue()==k) break;
          }
        }
        long b3=System.currentTimeMillis();
        System.out.println(":"+(b2-b)+":"+(b3-b2));
    }
    public int run2(){
        int num=190;
        return num;
    }
    /**
     * Same body as run2 but synchronized, so each call takes and releases the monitor of t, and
     * the gap between the two printed times shows that locking cost.
     */
    public synchronized int run3(){
        int num=190;
        return num;
    }
    public void run() {
        // Casting the millisecond clock to int keeps its low 32 bits, which can be negative, so
        // num%1000 lies between -999 and 999.
        int num=(int)System.currentTimeMillis();
        num=num%1000;
        // This loop never exits, and an InterruptedException during sleep is swallowed so the loop
        // goes on.
        while(true){
          try { Thread.sleep(1000);} catch(InterruptedException e) {}
          System.out.println(this.name+":"+num);
        }
    }
}
