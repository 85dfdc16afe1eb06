package com.evnedor.wificam.record;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jcodec.api.android.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

/**
 * Encodes RGB Pictures to H.264 and writes them as one video track into an MP4 file. finish() must
 * be called once after the last frame, or the MP4 header is never written.
 */
public class SequenceEncoderMp4 extends SequenceEncoder {
	private SeekableByteChannel ch;
	private Picture toEncode;
	private Transform transform;
	private H264Encoder encoder;
	private ArrayList<ByteBuffer> spsList;
	private ArrayList<ByteBuffer> ppsList;
	private FramesMP4MuxerTrack outTrack;
	private ByteBuffer _out;
	private int frameNo;
	private MP4Muxer muxer;
	/**
	 * Track time scale. Each frame lasts 1 unit of it, so the output plays at 10 frames per
	 * second.
	 */
	private int timeScale=10;

	/**
	 * The output buffer is 1920*1080*10 = 20,736,000 bytes and is reused for every frame.
	 */
	public SequenceEncoderMp4(File out) throws IOException {
		super(out);
		this.ch = NIOUtils.writableFileChannel(out);

		// Muxer that will store the encoded frames
		muxer = new MP4Muxer(ch, Brand.MP4);

		// Add video track to muxer
		outTrack = muxer.addTrack(TrackType.VIDEO, timeScale);

		// Allocate a buffer big enough to hold output frames
		_out = ByteBuffer.allocate(1920 * 1080 * 10);

		// Create an instance of encoder
		encoder = new H264Encoder();

		// Transform to convert between RGB and YUV
		transform = ColorUtil.getTransform(ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);

		// Encoder extra data ( SPS, PPS ) to be stored in a special place of
		// MP4
		spsList = new ArrayList<ByteBuffer>();
		ppsList = new ArrayList<ByteBuffer>();

	}

	@Override
	public void encodeNativeFrame(Picture pic) throws IOException {
		// The YUV target is sized from the first frame only, so later frames are expected to have
		// the same width and height.
		if (toEncode == null) {
			toEncode = Picture.create(pic.getWidth(), pic.getHeight(), encoder.getSupportedColorSpaces()[0]);
		}

		// Perform conversion
		transform.transform(pic, toEncode);

		// Encode image into H.264 frame, the result is stored in '_out' buffer
		((Buffer) _out).clear();
		ByteBuffer result = encoder.encodeFrame(toEncode, _out);

		// Based on the frame above form correct MP4 packet
		spsList.clear();
		ppsList.clear();
		// The lists are cleared just before this call, so after each frame they hold only that
		// frame's SPS/PPS. finish() stores whatever the last frame produced.
		H264Utils.wipePS(result, spsList, ppsList);
		H264Utils.encodeMOVPacket(result);

		// Add packet to video track
		outTrack.addFrame(
				new MP4Packet(result, frameNo, timeScale, 1L, frameNo, true, null, frameNo, 0));

		// The packet above uses frameNo as its pts and display order, with a duration of 1
		// timeScale unit. Every frame is marked as a key frame.
		frameNo++;
	}

	/**
	 * The sample entry must be added before writeHeader, which writes the index of the frames
	 * added so far. The 4 passed to createMOVSampleEntry is the NAL length-prefix size in bytes.
	 */
	@Override
	public void finish() throws IOException {
		// Push saved SPS/PPS to a special storage in MP4
		outTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));

		// Write MP4 header and finalize recording
		muxer.writeHeader();
		NIOUtils.closeQuietly(ch);
	}
}
