package com.ralvolor.cubisforcash;

import com.ideaworks3d.marmalade.LoaderActivity;

/** Main activity for Marmalade Loader use. */
public class Main extends LoaderActivity 
{
}
