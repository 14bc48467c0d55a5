package cn.com.quaralio.application;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

final class ApplicationController$CleanThread extends Thread{
	final ApplicationController controller;

	private ApplicationController$CleanThread(ApplicationController controller){
		super();
		this.controller = controller;
	}

	ApplicationController$CleanThread(ApplicationController controller, ApplicationController$1 unused){
		this(controller);
	}
	
    @Override
    public void run()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        Date date = calendar.getTime();
        Iterator iterator = ApplicationController.tokensOf(controller).iterator();
        while(iterator.hasNext())
        {
            ApplicationController$Token token = (ApplicationController$Token) iterator.next();
            // tokens without a value or older than one hour are dropped
            if(token.value == null || token.createTime.before(date))
                iterator.remove();
        }
        try
        {
            Thread.sleep(3600000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
    }

}
