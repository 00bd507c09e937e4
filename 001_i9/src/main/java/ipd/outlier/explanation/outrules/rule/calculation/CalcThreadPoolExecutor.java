package ipd.outlier.explanation.outrules.rule.calculation;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of threads that run the lattice's calculation tasks.
 */
public class CalcThreadPoolExecutor {

	private ThreadPoolExecutor executor;

	public CalcThreadPoolExecutor(int nThreads) {
		executor = new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public void runTask(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Takes no more tasks and returns once every task run so far has ended, so the lattice can
	 * read their results right after.
	 */
	public void shutDown() {
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
