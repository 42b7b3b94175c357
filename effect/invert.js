// A script effect. Effect.loadEffects runs every .js file under effect/ with the Nashorn engine
// and calls meta(language, os): it returns the effect's description as JSON text ("" skips the
// file). An image effect gets image(time, pixels, stride, x, y, width, height, values) for each
// frame: pixels are ARGB ints, stride of them a row, and x, y, width and height bound the part to
// change in place; values holds the options in the order of "options".
function meta(language, os) {
	return JSON.stringify({
		enable: true,
		type: "image",
		name: "Invert",
		provider: "v2mixer",
		description: "Turns the colours of the picture into their opposites",
		options: [{name: "Strength", description: "0 keeps the picture, 100 inverts it fully", value: 100, min: 0, max: 100}]
	});
}

function image(time, pixels, stride, x, y, width, height, values) {
	var k = values[0] / 100;
	for (var row = y; row < y + height; row++) {
		for (var i = row * stride + x, end = i + width; i < end; i++) {
			var p = pixels[i];
			var r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
			r = Math.round(r + (255 - 2 * r) * k);
			g = Math.round(g + (255 - 2 * g) * k);
			b = Math.round(b + (255 - 2 * b) * k);
			pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
		}
	}
}
