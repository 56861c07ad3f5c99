package telrerix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite
{
	private Image[] images;
	private Image[] mirroredImages;
	
	
	public int frameCount; //nº de subimágenes
	public int frameWidth;//dimensions (if there isn't a widths variable, we assume that every subimage has the same dimensions)
	public int frameHeight;
	public int[] widths;//dimensions of every subimage when they are not all the same
	public int[] heights;
	private int[] offsetX=null;
	private int[] offsetY=null;//for those mClip that has all its Frames in the same Image, this indicates the position in the Image
	private boolean mirrored,singleSheet;//si hay versión invertida y si todos los frames van en una sola imagen
	private final int screenWidth=176;//dimensiones de pantalla
	private final int screenHeight=208;
	public boolean loaded=false;//true cuando los frames se han generado escalados
	
	//para mostrar el fondo inteligente
	public boolean showBackdrop=false;
	private String name;//para los mensajes generados
	public int[] colors;//necesarios para el rectangulo inteligente de fondo
	public int backdropOffset=0;//si sale muy a la derecha este se compensa
	public int backdropPadding=0;//si sale demasiado amontonado esto lo limia
	
	public FrameSprite(String name, int frameCount,int framesPerRow, int frameWidth, int frameHeight, int[] widths, int[] heights, boolean mirrored, boolean loadAsSingle)
	{
		System.gc();
		Runtime.getRuntime().freeMemory();
		int columnas=0;//columna actual dentro de la fila
		int originX=0;//posición del frame dentro de la imagen
		int originY=0;
		int rowHeight=0;//el frame más alto de la fila actual
		this.name=name;
		this.mirrored=mirrored;
		singleSheet=loadAsSingle;
		this.frameWidth=frameWidth;
		this.frameHeight=frameHeight;
		this.widths=widths;
		this.heights=heights;
		this.frameCount=frameCount;
		
		Image spriteSheet = null;//si se ha remitido todo en una sola imagen = temporal
		try
		{
			spriteSheet=Image.createImage("/telrerix/png/"+name+".png");
		} catch (Exception e)
		{}
		if (this.widths!=null)
		{
			// The array length overrides the frameCount argument.
			this.frameCount=this.widths.length;
		}
		else if (this.heights!=null)
		{
			this.frameCount=this.heights.length;
		}
		if (!singleSheet)
		{
			images=new Image[this.frameCount];	//memoria para las imágenes
			if (this.mirrored)
				mirroredImages=new Image[this.frameCount];	//memoria para las imágenes
			else mirroredImages=null;
		}
		else
		{
			int sizePicture=1;
			if (this.mirrored)
				sizePicture=2;
			images=new Image[sizePicture];//metemos solo 2 imagenes, la normal y la invertida
			offsetX=new int[this.frameCount];	//el offset dentro de la imagen para cada frame
			offsetY=new int[this.frameCount];	
		}
		
		for (int i=0;i<this.frameCount;i++)
		{			
			// frameWidth and frameHeight are overwritten on each frame and keep the last frame's
			// size.
			if (this.widths!=null) this.frameWidth=this.widths[i];
			if (this.heights!=null) this.frameHeight=this.heights[i];

			if (!singleSheet)
			{
				int[] pixels=new int[this.frameWidth*this.frameHeight];
				spriteSheet.getRGB(pixels, 0, this.frameWidth,originX,originY,this.frameWidth,this.frameHeight);
				images[i]=Image.createRGBImage(pixels, this.frameWidth,this.frameHeight,true);
				if (this.mirrored)
				{
					int[] mirrorPixels=flipRows(pixels,this.frameWidth);
					mirroredImages[i]=Image.createRGBImage(mirrorPixels,this.frameWidth,this.frameHeight,true);
				}
			}
			if (singleSheet)
			{
				offsetX[i]=originX;
				offsetY[i]=originY;
			}

			// Frames are laid out left to right, framesPerRow to a row, and each row is as tall as
			// its tallest frame. Widths 10, 12 and 8 start at x 0, 10 and 22.
			originX+=this.frameWidth;//acumulamos para la siguiente columna
			rowHeight=Math.max(rowHeight,this.frameHeight);//el frame más alto marca el alto de la fila
			if (columnas<framesPerRow-1) columnas++;
			else
			{
				columnas=0;
				originX=0;
				originY+=rowHeight;
				rowHeight=0;
			}		
		}
		if (singleSheet)
		{
			images[0]=spriteSheet;
			if (this.mirrored)
			{
				try
				{
					images[1]=Image.createImage("/telrerix/png/"+name+"_f.png");
				} catch (Exception e)
				{
					// Without the "_f" sheet, mirroring is turned off.
					this.mirrored=false;
					images[1]=null;
				}
			}
		}
		spriteSheet=null;
		loaded=false;
		System.gc();
		Runtime.getRuntime().freeMemory();
	}
	
	/**
	 * mezcla los pixels opacos con blendColor según el porcentaje blend1+blendSpeed*frame;
	 * los pixels cercanos a maskColor (dentro de tolerance) no se tocan y los no opacos quedan transparentes
	 */
	private final int[] blendPixels(int blend1,int blendSpeed,int frame,int blendColor,int[] pixels,int maskColor,int tolerance)
	{
		int maskRojo=(maskColor & 0x00FF0000)>>16;//para calcular la mezcla
		int maskVerde=(maskColor & 0x0000FF00)>>8;
		int maskAzul=(maskColor & 0x000000FF);
		int rojo=(blendColor & 0x00FF0000)>>16;//para calcular la mezcla
		int verde=(blendColor & 0x0000FF00)>>8;
		int azul=(blendColor & 0x000000FF);
		for (int cursor=0;cursor<pixels.length;cursor++)
		{
			int alpha=(pixels[cursor] & 0xFF000000);
			int red=(pixels[cursor] & 0x00FF0000)>>16;
			int green=(pixels[cursor] & 0x0000FF00)>>8;
			int blue=(pixels[cursor] & 0x000000FF);
			int newColor;
			if (alpha==0xFF000000)
			{
				// A tolerance of 0 turns masking off; each channel must differ by strictly less
				// than tolerance.
				if (tolerance!=0 && Math.abs(red-maskRojo)<tolerance && Math.abs(green-maskVerde)<tolerance && Math.abs(blue-maskAzul)<tolerance)
				{
					newColor=pixels[cursor];//= ignoramos el cambio porque es un color de referencia
				}
				else
				{
					// 0 keeps the pixel and 100 gives blendColor; red 200 toward 0 at 25 gives
					// 150.
					int blendFinal=blend1+(blendSpeed*frame);
					newColor= alpha |
						(((rojo*blendFinal/100)+red*(100-blendFinal)/100)<<16) |
						(((verde*blendFinal/100)+green*(100-blendFinal)/100)<<8) |
						((azul*blendFinal/100)+blue*(100-blendFinal)/100);
				}
						
			}
			else newColor=0;//no es opaco: queda transparente
			pixels[cursor]=newColor;
		}
		return pixels;
	}
	
	/**
	 * para que un mClip con funcionamiento de clip u otro con funcionamiento de imageSet pueda servir como la otra presentación
	 * -servir = pintarse bien
	 * @param g
	 * @param index
	 * @param x
	 * @param y
	 * @param transform
	 * @param anchor
	 */
	public final void drawFrame(Graphics g,int index,int x,int y,int transform,byte anchor)
	{
		paintFrame(g,index,x,y,transform,anchor);
	}

	private final void paintFrame(Graphics g,int index,int x,int y,int transform,int anchor)
	{
		if (index<0) return;//índice negativo: no se pinta nada
		// Indices past the end draw the last frame.
		if (index>frameCount-1) index=frameCount-1;
		
		//anchor: nibble alto horizontal, nibble bajo vertical (0 = inicio, 1 = centro, 2 = final)
		byte horizontal=(byte)((anchor>>4)&0xf);
		byte vertical=(byte)(anchor&0xf);
		int reference=Graphics.LEFT;
		int verticalReference=Graphics.TOP;
		// Shared fields are overwritten on every draw.
		if (widths!=null) frameWidth=widths[index];
		if (heights!=null) frameHeight=heights[index];
		
		if (!singleSheet)
		{
			if (horizontal==1) reference=Graphics.HCENTER;
			else if (horizontal==2) reference=Graphics.RIGHT;
			if (vertical==1) verticalReference=Graphics.VCENTER;
			else if (vertical==2) verticalReference=Graphics.BOTTOM;			
		}
		else
		{
			// The whole sheet is drawn TOP|LEFT through a clip, so the anchor is applied to x and
			// y by hand.
			if (horizontal==1) x-= frameWidth >>1;
			else if (horizontal==2) x-=frameWidth;
			if (vertical==1) y-=frameHeight>>1;
			else if (vertical==2) y-=frameHeight;
		}
			// widths, heights and colors must all be set; colors is filled only by the scaling
			// constructor.
			if (showBackdrop && horizontal!=1 && vertical!=1)
		{
			g.setColor(colors[index]);
			int divider;
			if (horizontal==2)//1 de los lados
			{
				// With a right anchor the fill goes from the screen's left edge up to the frame,
				// less backdropOffset.
				divider=x-(widths[index]+backdropOffset);//el espacio a tapar
				g.fillRect(0,y-heights[index],divider,heights[index]+backdropPadding);
			}
			else
			{
				g.fillRect(x+(widths[index]-backdropOffset),y-heights[index],screenWidth,heights[index]+backdropPadding);
			}
		}
		try
		{
			if (!singleSheet)
			{
				if (transform==-1 && mirrored)
					g.drawImage(mirroredImages[index],x,y,verticalReference|reference);
				else
					g.drawImage(images[index],x,y,verticalReference|reference);
			}
			else
			{
				// The clip shows one frame of the sheet; afterwards it is reset to the whole
				// screen, not to the earlier clip.
				g.setClip(x,y,frameWidth,frameHeight);
				// The "_f" sheet is read with the same offsets, so each mirrored frame must sit at
				// the same position as its normal frame. Any nonzero transform picks it here,
				// while separate images need exactly -1.
				if (transform!=0 && mirrored)
					g.drawImage(images[1],x-offsetX[index],y-offsetY[index],Graphics.TOP|Graphics.LEFT);
				else
					g.drawImage(images[0],x-offsetX[index],y-offsetY[index],Graphics.TOP|Graphics.LEFT);
				g.setClip(0,0,screenWidth,screenHeight);
			}
		} catch (Exception ex)
		{
			// A failed draw only prints a message and skips the frame.
			System.out.println("error pintando frame "+index+" de mClip"+name);
		}
	}
	
	/**
	 * crea frameCount frames escalados de la imagen, del tamaño original (frame 0) al más pequeño (último frame)
	 * @param minHeight alto del frame más pequeño
	 * @param minWidth ancho del frame más pequeño; 0 = proporcional al alto
	 */
	public FrameSprite(String name, int minHeight,int minWidth,int frameCount, boolean mirrored, int[] blendInfo)
	{
		System.gc();
		long memoria=Runtime.getRuntime().freeMemory();
		this.frameCount=frameCount;
		// pasamos de porcentajes a índices de frame
		int blend1=0;
		int blend2=0;
		int blendFrom=0;
		int blendTo=0;
		int blendColor=0;
		int maskColor=0;
		int tolerance=0;
		if (blendInfo!=null)
		{
			// Percentages become frame indices; with 11 frames, 50 gives frame 5.
			blend1=blendInfo[0]*(this.frameCount-1)/100;
			blend2=blendInfo[1]*(this.frameCount-1)/100;
			blendFrom=blendInfo[2];
			blendTo=blendInfo[3];
			blendColor=blendInfo[4];
			if (blendInfo.length>5)
			{
				maskColor=blendInfo[5];
				tolerance=blendInfo[6];
			}
		}
		
		this.name=name;
		this.mirrored=mirrored;
		widths=new int[this.frameCount];
		heights=new int[this.frameCount];
		images=new Image[this.frameCount];	//memoria para las imágenes
		colors=new int[this.frameCount];
		
		if (this.mirrored)
			mirroredImages=new Image[this.frameCount];	//memoria para las imágenes
	
		Image spriteSheet = null;
		try
		{
			spriteSheet=Image.createImage("/telrerix/png/"+name+".png");
		} catch (Exception e)
		{}
		
		int resultHeight=minHeight;
		int originalHeight=spriteSheet.getHeight();
		int originalWidth=spriteSheet.getWidth();
		int[]pixels=new int[originalHeight*originalWidth];
		spriteSheet.getRGB(pixels,0,originalWidth,0,0,originalWidth,originalHeight);	//disponemos de todos los pixels como si leyésemos de un archivo
		int newWidth;
		if (minWidth==0)//ancho proporcional al alto deseado
		{
			newWidth=originalWidth*resultHeight/originalHeight;
			// Kept at 1 or more so no frame has a zero width.
			if (newWidth<1) newWidth=1;
		}
		else newWidth=minWidth;
		//diferencia de tamaño entre frames, en coma fija de 10 bits
		int difWidth=((originalWidth-newWidth)<<10)/Math.max(this.frameCount-1,1);
		int difHeight=((originalHeight-resultHeight)<<10)/Math.max(this.frameCount-1,1);
		int blendFrame=0;//nº de frames ya mezclados
		for (int row=0,step=this.frameCount-1;row<this.frameCount;row++,step--)
		{			
			int pintarWidth=((newWidth<<10)+difWidth*step)>>10;
			int pintarHeight=((resultHeight<<10)+difHeight*step)>>10;	
			int[] newPixels=scalePixels(pixels,originalWidth,originalHeight,pintarWidth,pintarHeight);
			colors[row]=newPixels[0];
			if (blendInfo!=null)//inmediatamente aplicamos los blends
			{
				if (blend2>this.frameCount-1) blend2=this.frameCount-1;
				if (blend1<0) blend1=0;
				// Integer percentage added per blended frame; from 0 to 100 over frames 2 to 7
				// gives 20.
				int blendSpeed=(blendTo-blendFrom)/(blend2-blend1);
				// row<frameCount always holds, so every frame from blend1 on is blended.
				// blendFrame stops growing at blend2, so blend2 and the frames past it share
				// the last percentage.
				if (row>blend1-1 && row<this.frameCount)
				{
					newPixels=blendPixels(blendFrom,blendSpeed,blendFrame,blendColor,newPixels,maskColor,tolerance);
					if (row<blend2) blendFrame++;
					// Read again after blending so the backdrop colour matches the blended frame.
					colors[row]=newPixels[0];
				}
			}
			images[row]=Image.createRGBImage(newPixels,pintarWidth,pintarHeight,true);
			
			widths[row]=pintarWidth;
			heights[row]=pintarHeight;
			
			if (this.mirrored)
			{
				int[] mirrorPixels=flipRows(newPixels,pintarWidth);
				mirroredImages[row]=Image.createRGBImage(mirrorPixels,pintarWidth,pintarHeight,true);
			}
		}
		
		loaded=true;
		System.gc();
		memoria-=Runtime.getRuntime().freeMemory();
		System.out.println("creado mclip "+this.name+" con escalados; memoria empleada: "+memoria/8);
	}
	
	
	/**
	 * Reverses each row; p.length must be a multiple of imageWidth.
	 */
	private final int[] flipRows(int[] p,int imageWidth)
	{
		int rows=p.length/imageWidth;
		int[] flippedPixels=new int[p.length];
		for (int y=0; y<rows;y++)
		{
			int row=y*imageWidth;
			int index=0;
			for (int x=imageWidth-1;x>-1;x--)
			{
				int color=p[row+index];
				flippedPixels[row+x]=color;
				index++;
			}
		}
		return flippedPixels;
	}
	
	private final int[] scalePixels(int[] p,int oldX,int oldY,int newX, int newY)
	{
		int[] newPixels=new int[newX*newY];
		//paso en coma fija de 8 bits
		int difX=(oldX<<8)/newX;
		int difY=(oldY<<8)/newY;	
		for (int y=0; y<newY;y++)
		{
			int newRow=y*newX;
			for (int x=0;x<newX;x++)
			{
				int oldColor
				=p[((difY*y)>>8)*oldX + ((difX*x)>>8)]
				;
				newPixels[newRow+x]=oldColor;
			}
		}
		return newPixels;
		
	}

}
