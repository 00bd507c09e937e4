package i9.subspace.subrank.competitors.sof.softools;

import i9.subspace.subrank.competitors.sof.tools.MTRandom;

/**
 * Represents a single subspace
 * 
 * @id Unique identifier 
 * @fitness Current fitness value = outlying factor
 * @dim Number of dimensions of this subspace
 * @n_sample Number of elements inside the area where the outlying factor is calculated at the moment
 * @sof_min Minimal outlying factor of the current fitness calculation 
 * @sof_max Maximal outlying factor of the current fitness calculation 
 * @dimensions Array containing all dimensions by their booleanindex, true means this dimension is included
 */

public class Subspace {

	private int _id;
	public boolean[] dimensions;
	private double _fitness;
	private int _n_sample;
	private double _sof_min;
	private double _sof_max;
	private int _dim;
	
	/**
	 * Picks a random subset of the dim dimensions and marks it in dimensions. Fitness, sample
	 * count and both outlying factors start at -1 until a calculation sets them.
	 */
	public Subspace(int id, int dim)
	{
		MTRandom random = new MTRandom();
		int random_index = 0;		
		_id=id;
		// For dim of at least 3, the amount subtracted lies in 1..dim-2, so _dim is between 2 and
		// dim-1. With dim = 10, _dim is 2 to 9.
		_dim=dim-(int)(random.nextDouble()*(dim - 2) + 1);
		_n_sample=-1;
		_sof_min=-1;
		_sof_max=-1;
		_fitness=-1;
			
		dimensions = new boolean[dim];
		for (int i = 0; i < dim; i++)
		{
			dimensions[i] = false;
		}	
		for(int i = 0; i < _dim; i++)
		{
			
			random_index = (int)(random.nextDouble() * dim);

			// Redraws until an unused index turns up. The loop ends because _dim is below dim, so
			// a free slot always remains.
			while (dimensions[random_index])
			{
				random_index = (int)(random.nextDouble() * dim);
			}

			dimensions[random_index] = true;
		}
	}
	
	/** Calculates and updates the dimensionality of specific subspace */			
	public void updateDim()
	{
		_dim = 0;
		for (int i = 0; i < dimensions.length; i++)
		{
			if (dimensions[i])
			{
				_dim++;
			}
		}
	}
	
	/** 
	 * @return _id "getting the subspace ID" 
	 * @returns _fitness "getting the current fitness value of subspace" 
	 * @returns _dim "getting the dimensionality of subspace" 
	 * @returns _n_sample "getting the number of samples inside the fitnessarea" 
	 * @returns _sof_min "getting the min outlying factor at the current fitness calculation" 
	 * @returns _sof_max "getting the max outlying factor at the current fitness calculation" 
	 * */
	public int getID(){
		return _id;
	}
	public double getFitness(){
		return _fitness;
	}
	/** Sets the fitness value for ranking*/
	public void setFitness(double fitness){
		_fitness=fitness;
	}
	public int getDim(){
		return _dim;
	}
	public int getNSample(){
		return _n_sample;
	}
	public void setNSample(int n_sample){
		_n_sample=n_sample;
	}
	public double getSOFMin(){
		return _sof_min;
	}
	public void setSOFMin(double sof_min){
		_sof_min=sof_min;
	}
	public double getSOFMax(){
		return _sof_max;
	}
	public void setSOFMax(double sof_max){
		_sof_max=sof_max;
	}
	
	
}
