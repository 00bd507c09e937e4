/*
 * Renders rows of a DoubleMatrix as POV-Ray scenes. Each plotting method takes a fixed scene
 * template and replaces its ---objects--- marker with one generated object per row or per row
 * segment. It writes the result with Helpers.outputFile and then runs povray on it through a shell
 * command. plotPov3D draws three chosen columns as spheres in a unit cube and renders a 90-frame
 * camera orbit, which ffmpeg then joins into a video. plotParallelCoordinates draws every row as a
 * polyline of thin cylinders.
 */
package dmf.plot

import dmf.{DoubleMatrix, ArffReader, Helpers}

object Plot3D {

    def main(args:Array[String]) = {
        val file = "/home/jdoe/svn/dmf/datasets/synth_holes_01/synth_holes_1000_no1dim.arff"
        val reader = new ArffReader(file)
        // Keeps every row and all but the last column; with 12 columns, columns 0 to 10 remain.
        // normalizeMinMax then works on this clone rather than on reader.matrix.
        val matrix = reader.matrix.submatrix(Range(0,reader.matrix.numRows).toArray,Range(0,reader.matrix.numCols-1).toArray).clone
        val cls = reader.matrix.colCopy(reader.matrix.numCols-1)
        matrix.normalizeMinMax
        // Prints column 0's minimum and maximum as a tuple, as a quick check of the scaling.
        println(matrix.col(0).min,matrix.col(0).max)
        // Columns 8, 9 and 10 become x, y and z, so the matrix needs at least 11 columns or the
        // asserts in plotPov3D fail.
        plotPov3D(matrix,Seq(8,9,10))
    }

    /**
     * Writes test.pov and test.ini, then starts povray and ffmpeg through bash. The ini file names
     * test.pov and ffmpeg reads test01.png onward, so these file names must stay in agreement.
     */
    def plotPov3D(m:DoubleMatrix,attributes:Seq[Int]) = {

        // Each of the three column indices must lie in 0 until numCols; otherwise assert throws an
        // AssertionError before any file is written.
        assert(attributes.length==3)
        assert(attributes.min>=0)
        assert(attributes.max<m.numCols)


        // The camera sits 1.5 units from the cube centre (0.5,0.5,0.5) and turns 90 degrees times
        // clock, so it orbits a quarter turn over the animation. The three green cylinders mark
        // the axes from the origin.
        var content = """

background { color rgb <1,1,1> }

// ------------------<<< Raster macro
#macro Raster(RScale, RLine)
pigment{
   gradient x scale RScale
   color_map{
     [0.000   color rgb<1,1,1>*0.5]
     [0+RLine color rgb<1,1,1>*0.5]
     [0+RLine color rgbt<1,1,1,1>]
     [1-RLine color rgbt<1,1,1,1>]
     [1-RLine color rgb<1,1,1>*0.5]
     [1.000   color rgb<1,1,1>*0.5]
            }
       } // end of pigment
#end// of "Raster(RScale, RLine)"

// -------------------<<<< Grid macro
#macro Grid(RasterScale,
            RasterHalfLine,
            Background_pigment,
            Normal)
plane{Normal, 0
       //layered textures!!!!
      texture{ Background_pigment } //  base color
      texture{ Raster(RasterScale, RasterHalfLine) } // 2nd layer
      texture{ Raster(RasterScale, RasterHalfLine) rotate Normal*90 } // 3rd layer
     } // end of plane
#end // end of macro "Grid(...)"
// -----------------------------------
// use it:
//object{Grid(0.50, 0.035, pigment{color rgb<1,1,1>*1.1})}
// ------------------------- end -----


camera {
  //orthographic angle 50
  //location <1.8, 1.0, 1.8>  // auf winkelhalbierender
  //look_at  <0.5, 0.5, 0.5>
  //location <0.5, 0.5, 2.0>  // frontal auf eine Seite
  //look_at  <0.5, 0.5, 0.5>
  location <0, 0, 1.5>
  look_at <0, 0, 0>
  focal_point <0, 0, 0> blur_samples 20 aperture .03
  rotate <0,1,0>*90*clock
  translate <0.5, 0.5, 0.5>
}

/*
camera {
  orthographic angle 50
  location <1.0, 1.0, -2.0>
  look_at <0.5, 0.5, 0.5>
}
*/

cylinder {
  <0, 0, 0>, <50, 0, 0>, 0.005
  pigment { color rgb <0, 1, 0> }
  finish { specular .5 reflection .2 }
}

cylinder {
  <0, 0, 0>, <0, 50, 0>, 0.005
  pigment { color rgb <0, 1, 0> }
  finish { specular .5 reflection .2 }
}
cylinder {
  <0, 0, 0>, <0, 0, 50>, 0.005
  pigment { color rgb <0, 1, 0> }
  finish { specular .5 reflection .2 }
}

---objects---

/*
plane{ 
  <0,1,0>, -0.1
  pigment {
    color rgb <1, 1, 1>
  }
}
*/
/*
object{Grid(0.10, 0.01, pigment{color rgb<1,1,1>*2.5}, <0,1,0>)}
object{Grid(0.10, 0.01, pigment{color rgb<1,1,1>*2.5}, <1,0,0>)}
object{Grid(0.10, 0.01, pigment{color rgb<1,1,1>*2.5}, <0,0,1>)}
*/

// old color <.7,.95,1> 
plane
{ <0,1,0>, 0.0
  pigment { rgb <.6,.75,0.9> }
  finish { specular .5 /*reflection .1*/ }
}
plane
{ <1,0,0>, 0.0
  pigment { rgb <.6,.75,0.9> }
  finish { specular .5 /*reflection .1*/ }
}
plane
{ <0,0,1>, 0.0
  pigment { rgb <.6,.75,0.9> }
  finish { specular .5 /*reflection .1*/ }
}



light_source
{ <4.0, 0.5, 1.5>, 1
  fade_distance 3 fade_power 2
  area_light <0, 0, 0.5>, <0, 0.5, 0>, 8, 8 circular orient adaptive 0
}

light_source {
  <0.5, 0.1, 10> color rgb <0.8, 1, 0.9>
  fade_distance 3 fade_power 2
  
}

/*
light_source {
  <5, 10, 5>
  color rgb <1, 1, 1>
}
*/

/*
light_source {
  <10, 10, -10>
  color rgb <1, 1, 1>
}
*/


fog {
  distance 6
  color rgb<.5, .5, .5>
  turbulence 0.2
  turb_depth 0.3
}


/*
media{
  scattering{
    1,              // scattering media type 1,2,3,4,5
    0.1             // color of the media (no comma!) 
    extinction 1.0  // optional 0~1// = how fast the media absorbs light
  }
  intervals 20
}
*/

"""
        

        // only the sphere of each row ends up in the scene, the box variants are built and discarded
        val objectcode = Range(0,m.numRows).map( i => {
            // Half-size of each marker. A point at (0.3,0.4,0.5) gets a sphere of radius 0.012
            // centred at (0.306,0.406,0.506).
            val w = 0.012
            val x = m(i,attributes(0))
            val y = m(i,attributes(1))
            val z = m(i,attributes(2))
            val boxplate = """
      box {
        <%f, %f, %f>, <%f, %f, %f>
        pigment { color rgb <0, 0, 1> transmit 0.0 }
        finish {phong 1.0}
      }
      """.format(x-w,y-w,z-w, x+w,y+w,z+w)
            "\n      box {\n        <%f, %f, %f>, <%f, %f, %f>\n        //pigment { color rgb <0, 0, 1> transmit 0.0 }\n        //finish {phong 1.0}\n  pigment\n  { bozo color_map\n    { [0 rgb <.8, .75, .5>]\n      [.6 rgb <.8, .75, .5>]\n      [.7 rgb <.7, .4, .2>]\n      [1 rgb <.5, .35, .15>]\n    }\n    turbulence .4\n    scale .2\n  }\n        //pigment { rgb <.7,.95,1> }\n        finish { specular .5 reflection .2 }\n      }\n      ".format(x-w,y,z-w, x+w,y+w*2,z+w)
            // formatLocal with Locale.ROOT always writes a dot as the decimal separator, which
            // POV-Ray needs. Plain format follows the default locale and may write commas instead.
            val sphere = """
      sphere {<%f,%f,%f>, %f
        pigment { color rgb <0, 0, 1> transmit 0.0 }
        //finish {phong 1.0}
        pigment { rgb <.7,.95,1> }
        finish { specular .5 reflection .4 }
      }
      """.formatLocal(java.util.Locale.ROOT, x+0.5*w,y+0.5*w,z+0.5*w, w)
            sphere
        }).mkString("\n")

        // Splices all spheres, joined by newlines, into the template in place of its marker.
        content = content.replace("---objects---", objectcode)

        val file = Helpers.outputFile("test.pov")
        file.print(content)
        file.close()
        
        // Frames 1 to 90 map clock 0 to 1, giving 90 two-digit numbered images. The ffmpeg pattern
        // test%02d.png reads these back at 10 frames per second, giving a 9 second video.
        val inifContent = """
; POV-Ray animation ini file
+w800
+h600
Antialias=Off
Antialias_Threshold=0.1
Antialias_Depth=2

Input_File_Name="test.pov"

Initial_Frame=1
Final_Frame=90
Initial_Clock=0
Final_Clock=1

Cyclic_Animation=off
Pause_when_Done=off
    """
        
        val inif = Helpers.outputFile("test.ini")
        inif.print(inifContent)
        inif.close()

        // ffmpeg runs after povray because it needs every frame that povray wrote.
        val exitValPov = Helpers.runProgramThroughBash("povray test.ini",true)
        val exitValFF = Helpers.runProgramThroughBash("ffmpeg -r 10 -i test%02d.png -c:v mpeg4 -q:v 5 movie.mp4",true)


    }


    /**
     * Column j is placed at x = j/(numCols-1), and each cell value becomes a height. Neighbouring
     * columns of a row are joined by a cylinder, so values need to lie roughly in 0..1 to stay
     * within the view centred on (0.5,0.5). The result is written to testParCor.pov and rendered
     * at 1000x800.
     */
    def plotParallelCoordinates(m:DoubleMatrix) = {
        var content = """
global_settings { ambient_light rgb <1,1,1> }
background { color rgb <1,1,1> }

#declare RR = 13;
#declare VP = RR*<0,0,1>;
#declare VU = <0,1,0>;

camera {
   perspective
   location VP
   up y
   right -image_width*x/image_height
   angle 5.8
   sky VU
   look_at <0.5,0.5,0>
}

light_source {
   VP
   color rgb <1,1,1>
}

#declare thefinish1 = finish {
   ambient 0.2
   diffuse 1
   specular 0.1
}
#declare thefinish2 = finish {
   ambient 0.2
   diffuse 0.8
   specular 0.4
}

#declare tubeframetexture = texture {
   pigment { color rgb <0.4,0.4,0.4> }
   finish { thefinish1 }
}

// Boundary
/*
#declare RADIUS = 0.01;
union {
   cylinder { <-1.5,0.5,0>,  <1.5,0.5,0>,   RADIUS }
   cylinder { <1.5,0.5,0>,   <1.5,-0.5,0>,  RADIUS }
   cylinder { <1.5,-0.5,0>,  <-1.5,-0.5,0>, RADIUS }
   cylinder { <-1.5,-0.5,0>, <-1.5,0.5,0>,  RADIUS }
   cylinder { <-0.5,0.5,0>,  <-0.5,-0.5,0>, RADIUS }
   cylinder { <0.5,0.5,0>,   <0.5,-0.5,0>,  RADIUS }
   sphere { <-1.5,0.5,0>, RADIUS }
   sphere { <-1.5,-0.5,0>, RADIUS }
   sphere { <1.5,-0.5,0>, RADIUS }
   sphere { <1.5,0.5,0>, RADIUS }
   pigment { color rgb <0.2,0.2,0.2> }
}
*/

#macro Raster(RScale, HLine) 
       pigment{ gradient x scale RScale
                color_map{[0.000   color rgbt<1,1,1,0>*0.4]
                          [0+HLine color rgbt<1,1,1,0>*0.4]
                          [0+HLine color rgbt<1,1,1,1>]
                          [1-HLine color rgbt<1,1,1,1>]
                          [1-HLine color rgbt<1,1,1,0>*0.4]
                          [1.000   color rgbt<1,1,1,0>*0.4]} }
       finish {ambient 0.1 diffuse 0.9}
 #end// of Raster(RScale, HLine)-macro    
//-----------------------------------------------------------------<<< Grid macro
#macro Grid (RasterScale, RasterHalfLine, Background_pigment)
 plane{<0,1,0>, 0      // uses layerd textures!!!!
       texture{Background_pigment  finish { phong 0.1}}
       texture{Raster( RasterScale, RasterHalfLine) rotate<0,0,0> }
       texture{Raster( RasterScale, RasterHalfLine) rotate<0,90,0>}
      scale 1}
#end // end of macro  Grid (RasterScale, RasterHalfLine, Background_Texture)
//---------------------------------------------------------------------------

//object{ Grid ( 0.1, 0.03, pigment{color rgb<1,1,1>*1.5} )  rotate<-90,0,0> }

---objects---

"""
        
        // highlights rows whose attribute 13 is near 0.75
        def selection(data:Seq[Double]) = {
            // The window is open on both sides: 0.7 counts as close to 0.75, while 0.9 does not.
            def isClose(x:Double,ref:Double) = Math.abs(x-ref)<0.1
            // Reads column 13, so the matrix needs at least 14 columns. Matching rows are drawn
            // red and all others dark grey.
            if( isClose(data(13),0.75) )
                "<1, 0, 0>"
            else
                "<0.1, 0.1, 0.1>"
        }

        // Builds numRows by numCols-1 segments. With 5 columns the x positions are 0, 0.25, 0.5,
        // 0.75 and 1, and segment j runs from (j/4, m(i,j)) to ((j+1)/4, m(i,j+1)). A
        // single-column matrix yields no segments and never divides by zero.
        val objectcode = Array.tabulate(m.numRows, m.numCols-1)((i,j) => {
            val x0 = 1.0/(m.numCols-1)*j
            val x1 = 1.0/(m.numCols-1)*(j+1)
            val y0 = m(i,j)
            val y1 = m(i,j+1)
            // transmit 0.95 makes each line nearly see-through, so areas crossed by many rows show
            // up stronger than lone lines.
            val s = """
      cylinder {
        <%f, %f, 0>, <%f, %f, 0>, 0.001
        pigment { color rgb%s transmit 0.95 }
      }
      """.formatLocal(java.util.Locale.ROOT, x0,y0,x1,y1,selection(m.row(i)))
        s
        }).map( _.mkString("\n") ).mkString("\n")

        content = content.replace("---objects---", objectcode)

        val file = Helpers.outputFile("testParCor.pov")
        file.print(content)
        file.close()
        
        // Renders directly from the .pov file, with image size and antialiasing given on the
        // command line instead of in an ini file. Only the exit code is reported.
        val exitVal = Helpers.runProgram("povray testParCor.pov -w1000 -h800 +a0.1",true)
        println("Exited with error code "+exitVal)

    }

}
